package com.qx.wz.pop.rpc.apiService;

import com.cyrenex.android.net.annotation.API;
import com.cyrenex.android.net.annotation.APIParameter;
import com.qx.wz.pop.rpc.dto.Entity;
import com.qx.wz.pop.rpc.dto.EntityPoint;
import com.qx.wz.pop.rpc.result.Result;

import java.util.List;
import java.util.Map;

/**
 * 测绘sdk service
 */
public interface GLSdkService {
    /**
     * 创建实体
     *
     * @param entity 实体
     * @return 实体id
     */
    @API(value = "gpsp.entity.createEntity")
    Result createEntity(@APIParameter(value = "entity") Entity entity);

    /**
     * 删除实体
     */
    @API(value = "gpsp.entity.deleteEntity")
    Result deleteEntity(@APIParameter(value = "entityName") String entityName);

    /**
     * @param entityName 实体id(见createEntity)
     * @param attributes 实体内容(id不为空)
     */
    @API(value = "gpsp.entity.updateEntity")
    Result updateEntity(@APIParameter(value = "entityName") String entityName, @APIParameter(value = "attributes") Map<String, Object> attributes);

    /**
     * 获取属性
     *
     * @param keyList    序列名列表
     * @return 属性
     */
    @API(value = "gpsp.entity.getAttribute")
    Result getAttributes(@APIParameter(value = "entityName") String entityName, @APIParameter(value = "key") List<String> keyList);

    /**
     * 查询实体
     *
     * @param entityName 实体id(见createEntity)
     * @return 实体内容(id不为空)
     */
    @API(value = "gpsp.entity.queryEntity")
    Result queryEntity(@APIParameter(value = "entityName") String entityName);


    /**
     * 批量查询实体
     *
     * @param entityName 实体id列表(id 不为空)
     * @return 实体内容列表(id不为空)
     */
    @API(value = "gpsp.entity.queryEntities")
    Result queryEntities(@APIParameter(value = "entityNames") List<String> entityName);

    /**
     * 分页查询用户下面实体信息
     */
    @API(value = "gpsp.entity.queryEntitiesByApp")
    Result queryEntitiesByApp(@APIParameter(value = "pageNum") int pageNum, @APIParameter(value = "pageSize") int pageSize);

    /**
     * 上传点位
     */
    @API(value = "gpsp.point.addPoint")
    Result addPoint(@APIParameter(value = "point") EntityPoint point);

    /**
     * 批量上传点位
     */
    @API(value = "gpsp.point.addPoints")
    Result addPoints(@APIParameter(value = "points") List<EntityPoint> points);

    /**
     * 点位查询
     */
    @API(value = "gpsp.point.queryPoints")
    Result queryPoints(@APIParameter(value = "entityName") String entityName, @APIParameter(value = "beginTime") long beginTime, @APIParameter(value = "endTime") long endTime, @APIParameter(value = "pageNum") int pageNum, @APIParameter(value = "pageSize") int pageSize);

    /**
     * 批量定位
     */
    @API(value = "gpsp.point.locate")
    Result locate(@APIParameter(value = "entityNames") List<String> entityNames, @APIParameter(value = "activeTime") int activeTime);

    /**
     * 设置轨迹优化配置
     *
     * @param simplify      是否开启轨迹优化
     * @param simplifyDelay 轨迹优化时长
     * @param simplifyLevel 轨迹阈值
     */
    @API(value = "gpsp.config.setSimplifyConfig")
    Result setSimplifyConfig(@APIParameter(value = "simplify") boolean simplify, @APIParameter(value = "simplifyDelay") int simplifyDelay, @APIParameter(value = "simplifyLevel") int simplifyLevel);

    /**
     * 设置存储配置
     */
    @API(value = "gpsp.config.setStoreConfig")
    Result setStoreConfig(@APIParameter(value = "storeCycle") int storeCycle);

    /**
     * 获取配置
     */
    @API(value = "gpsp.config.getConfig")
    Result getConfig();

}
