package com.qx.wz.pop.rpc.apiService;

import com.cyrenex.android.net.annotation.API;
import com.cyrenex.android.net.annotation.APIParameter;
import com.qx.wz.pop.rpc.dto.BuildingDO;
import com.qx.wz.pop.rpc.dto.MonitorPointDO;
import com.qx.wz.pop.rpc.dto.OrganizationDO;
import com.qx.wz.pop.rpc.result.Result;

/**
 * 测控sdk service
 */
public interface DefSdkService {

    /**
     * 添加一个组织
     *
     * @param organizationDO 组织
     * @return 实体id
     */
    @API(value = "defm.organization.add")
    Result addOrganization(@APIParameter(value = "organizationDo") OrganizationDO organizationDO);

    /**
     * 根据Id查询组织
     *
     * @param id 实体id(见addOrganization)
     */
    @API(value = "defm.organization.detail")
    Result queryOrganizationById(@APIParameter(value = "id") long id);

    /**
     * @param pageNo   页数
     * @param pageSize 每页数
     */
    @API(value = "defm.organization.list")
    Result queryOrganizations(@APIParameter(value = "pageNo") int pageNo, @APIParameter(value = "pageSize") int pageSize);

    /**
     * 根据Id删除组织
     *
     * @param id 实体id(见addOrganization)
     */
    @API(value = "defm.organization.delete")
    Result deleteOrganizationById(@APIParameter(value = "id") long id);

    /**
     * 更新组织内容
     */
    @API(value = "defm.organization.update")
    Result updateOrganization(@APIParameter(value = "organizationDo") OrganizationDO organizationDO);

    /**
     * 添加楼栋
     *
     * @param buildingDO 楼栋
     * @return 实体id
     */
    @API(value = "defm.building.add")
    Result addBuilding(@APIParameter(value = "buildingDo") BuildingDO buildingDO);

    /**
     * 根据楼栋Id获得楼栋
     *
     * @param id 实体id(见addBuilding)
     */
    @API(value = "defm.building.detail")
    Result queryBuildingById(@APIParameter(value = "id") long id);

    /**
     * @param organizationId 组织id
     * @param pageNo         页数
     * @param pageSize       每页数
     */
    @API(value = "defm.building.listByOrganizationId")
    Result queryBuildings(@APIParameter(value = "organizationId") long organizationId, @APIParameter(value = "pageNo") int pageNo, @APIParameter(value = "pageSize") int pageSize);

    /**
     * 根据Id删除楼栋
     *
     * @param id 实体id(见addBuilding)
     */
    @API(value = "defm.building.delete")
    Result deleteBuildingById(@APIParameter(value = "id") long id);

    /**
     * 更新楼栋内容
     */
    @API(value = "defm.building.update")
    Result updateBuilding(@APIParameter(value = "buildingDo") BuildingDO buildingDO);

    /**
     * 添加监测点
     *
     * @param pointDO 监测点
     * @return 实体id
     */
    @API(value = "defm.point.add")
    Result addMonitorPoint(@APIParameter(value = "pointDo") MonitorPointDO pointDO);

    /**
     * 根据监测点id获取监测点
     *
     * @param pointId 监测点id
     */
    @API(value = "defm.point.detail")
    Result getMonitorPointById(@APIParameter(value = "id") long pointId);

    /**
     * 根据楼栋id获取楼栋下监测点列表
     *
     * @param buildingId 楼栋id
     * @param pageNo   页数
     * @param pageSize 每页数
     */
    @API(value = "defm.point.listByBuildingId")
    Result getPointsByBuildingId(@APIParameter(value = "buildingId") long buildingId, @APIParameter(value = "pageNo") int pageNo, @APIParameter(value = "pageSize") int pageSize);

    /**
     * 根据Id删除监测点
     *
     * @param pointId 点id
     */
    @API(value = "defm.point.delete")
    Result deleteMonitorPointById(@APIParameter(value = "id") long pointId);

    /**
     * 更新监测点内容
     */
    @API(value = "defm.point.update")
    Result updateMonitorPoint(@APIParameter(value = "pointDo") MonitorPointDO pointDO);

    /**
     * @param buildingId 楼栋Id
     * @param begin      起始时间
     * @param end        终止时间
     */
    @API(value = "defm.record.listByBuildingId")
    Result getRecordsByBuildingId(@APIParameter(value = "buildingId") long buildingId, @APIParameter(value = "begin") long begin, @APIParameter(value = "end") long end, @APIParameter(value = "pageNo") int pageNo, @APIParameter(value = "pageSize") int pageSize);

    /**
     * @param pointId  监测点Id
     * @param begin    起始时间
     * @param end      终止时间
     * @param pageNo   页数
     * @param pageSize 每页数
     */
    @API(value = "defm.record.listByPointId")
    Result getRecordsByPointId(@APIParameter(value = "pointId") long pointId, @APIParameter(value = "begin") long begin, @APIParameter(value = "end") long end, @APIParameter(value = "pageNo") int pageNo, @APIParameter(value = "pageSize") int pageSize);

}
