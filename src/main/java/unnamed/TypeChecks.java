/*
 * Static tests that sort values and classes into JSON-like kinds: null, boolean, primitive-like,
 * array, collection and map. Each class test returns false for a null class instead of throwing.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类型检测
 * <p>
 * 检测常用的类型.
 */

public final class TypeChecks {
	public static boolean isNullValue(Object value) {
		// JSONObject.NULL counts as null as well as a real null reference.
		if (value != null) {
			return JSONObject.NULL.equals(value);
		} else {
			return value == null;
		}
	}
	
	public static boolean isBooleanClass(Class value) {
		if (value == null) {
			return false;
		} else {
			// isAssignableFrom covers both the primitive boolean class and the Boolean wrapper.
			return boolean.class.isAssignableFrom(value) || Boolean.class.isAssignableFrom(value);
		}
	}
	
	// 布尔、数值、字符串及字符类型
	public static boolean isPrimitiveLike(Class value) {
		if (isBooleanClass(value)) {
			return true;
		} else if (value == null) {
			return false;
		} else {
			// Number matches every numeric wrapper and subclass, so Integer and BigDecimal count
			// too; String, char and Character are included alongside the numeric types.
			return byte.class.isAssignableFrom(value) || short.class.isAssignableFrom(value)
					|| int.class.isAssignableFrom(value) || long.class.isAssignableFrom(value)
					|| float.class.isAssignableFrom(value) || double.class.isAssignableFrom(value)
					|| Number.class.isAssignableFrom(value)
					|| String.class.isAssignableFrom(value) || char.class.isAssignableFrom(value)
					|| Character.class.isAssignableFrom(value);
		}
	}
	
	public static boolean isArrayClass(Class value) {
		if (value == null) {
			return false;
		} else {
			return value.isArray();
		}
	}
	
	public static boolean isCollectionClass(Class value) {
		if (value == null) {
			return false;
		} else {
			return Collection.class.isAssignableFrom(value);
		}
	}
	
	public static boolean isMapClass(Class value) {
		if (value == null) {
			return false;
		} else {
			return Map.class.isAssignableFrom(value);
		}
	}
}
