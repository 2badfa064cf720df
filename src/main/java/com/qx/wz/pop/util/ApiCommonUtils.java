/*
 * Static helpers that reject a null argument and turn the data payload of a server Result into
 * typed objects by rendering it with toString and reparsing that text with fastjson. Each
 * converter returns null when the payload is null, so callers must check for null; malformed text
 * makes fastjson throw rather than return null. The Result itself must be non-null, since getData
 * is called on it without a check.
 */
package com.qx.wz.pop.util;

import com.qx.wz.exception.WzException;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.qx.wz.pop.common.ServerErrorCode;
import com.qx.wz.pop.rpc.dto.Entity;
import com.qx.wz.pop.rpc.dto.EntityPoint;
import com.qx.wz.pop.rpc.dto.GLocationConfig;
import com.qx.wz.pop.rpc.result.Result;

import java.util.List;
import java.util.Map;

public class ApiCommonUtils {

	public static void validateParams(Object param, String name)
			throws WzException {
		// Only null is rejected, so empty strings pass; name "deviceId" gives the message
		// "deviceId can't be null.".
		if (param == null) {
			throw new WzException(ServerErrorCode.MISSING_PARAM.getCode(),
					name + " can't be null.");
		}
	}

	public static Entity getEnityFromResult(Result result) {
		if (result.getData() != null) {
			return JSON.parseObject(result.getData().toString(), Entity.class);
		} else {
			return null;
		}
	}

	public static List<Entity> getEntitiesFromResult(Result result) {
		if (result.getData() != null) {
			return JSONArray.parseArray(result.getData().toString(),
					Entity.class);
		} else {
			return null;
		}
	}
	
	public static List<EntityPoint> getEntityPointsFromResult(Result result) {
		if (result.getData() != null) {
			return JSONArray.parseArray(result.getData().toString(),
					EntityPoint.class);
		} else {
			return null;
		}
	}
	
	public static Map<String, Object> getAttributesFromResult(Result result) {
		if (result.getData() != null) {
			Map<String, Object> attributes = JSON.parseObject(result.getData().toString(), Map.class);

			return attributes;
		} else {
			return null;
		}
	}

	public static GLocationConfig getConfigFromResult(Result result) {
		if (result.getData() != null) {
			return JSON.parseObject(result.getData().toString(), GLocationConfig.class);
		} else {
			return null;
		}
	}

	public static Long getIdFromResult(Result result) {
		if (result.getData() != null) {
			Map<String, Object> map = JSON.parseObject(result.getData().toString(), Map.class);
			// Needs an "id" entry: a payload {"id":42} yields 42L, while a missing id or a
			// non-numeric value throws instead of returning null.
			return Long.parseLong(map.get("id").toString());
		} else {
			return null;
		}
	}

}
