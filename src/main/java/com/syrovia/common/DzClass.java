package com.syrovia.common;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 类的反射方法封装的静态类。
 */
public abstract class DzClass {
	public static final DzLog Log = DzLog.getLog("DzClass");
	
	/**
	 * 从类的名字中去掉包的名字，如 com.example.rule.DzRule 变成 DzRule。
	 * @param className	类的名字
	 * @return 简单类，如果使用参数<code>null</code>或空字符串调用，则直接返回参数。
	 */
	public static String getSimpleName(String className) {
		if (TextUtils.isEmpty(className)) return className;

		// The extension part starts with the dot, which substring(1) removes, so
		// "com.example.rule.DzRule" gives "DzRule".
		String simpleName = DzFile.getExtName(className);

		if (TextUtils.isEmpty(simpleName)) {
			return className;
		} else {
			return simpleName.substring(1);
		}
	}

	/**
	 * 从类的名字中去掉包的名字，如 com.example.rule.DzRule 变成 DzRule。
	 * @param clazz	类的Class
	 * @return 简单类，如果使用参数<code>null</code>调用，则直接返回参数。
	 */
	public static String getSimpleName(Class<?> clazz) {
		if (clazz == null) return null;
		return getSimpleName(clazz.getSimpleName());
	}

	/**
	 * 获取指定类中的字段对象，递归查找所有父类。
	 * @param clazz	类的Class
	 * @param fieldName	字段的名字
	 * @return 指定名字的字段对象。如果不存在，返回<code>null</code>。
	 */
	public static Field getField(Class<?> clazz, String fieldName) {
		if (clazz == null) return null;

		try {
			// getDeclaredField throws rather than returning null when the name is absent, so the
			// catch is the not-found path. It also finds private fields, and the nearest
			// declaration wins over shadowed ones.
			Field field = clazz.getDeclaredField(fieldName);

			if (field != null) {
				field.setAccessible(true);
				return field;
			}
		} catch (Exception e) {
		}

		// Object and interfaces have a null superclass, which ends the recursion.
		return getField(clazz.getSuperclass(), fieldName);
	}

	/**
	 * 获取指定对象中的<code>int</code>字段值。
	 * @param object	对象，字段所属的对象
	 * @param fieldName	字段的名字
	 * @return 指定名字的字段值。如果不存在，返回0。
	 */
	public static int getFieldInt(Object object, String fieldName) {
		return getFieldInt(null, object, fieldName, 0);
	}

	/**
	 * 获取指定对象中的<code>int</code>字段值。
	 * @param object	对象，字段所属的对象
	 * @param fieldName	字段的名字
	 * @param defValue	默认值，如果无法获取，则返回该值
	 * @return 指定名字的字段值。如果不存在，返回<code>defValue</code>。
	 */
	public static int getFieldInt(Object object, String fieldName, int defValue) {
		return getFieldInt(null, object, fieldName, defValue);
	}

	/**
	 *  获取指定对象中的<code>int</code>字段值。
	 * @param clazz	类的Class，如果后面的对象不为空，本参数可以为空。
	 * @param object	对象，字段所属的对象
	 * @param fieldName	字段的名字
	 * @return 指定名字的字段值。如果不存在，返回0。
	 */
	public static int getFieldInt(Class<?> clazz, Object object, String fieldName) {
		return getFieldInt(clazz, object, fieldName, 0);
	}

	/**
	 * 获取指定对象中的<code>int</code>字段值。
	 * @param clazz	类的Class，如果后面的对象不为空，本参数可以为空。
	 * @param object	对象，字段所属的对象
	 * @param fieldName	字段的名字
	 * @param defValue 默认值，如果无法获取，则返回该值
	 * @return 指定名字的字段值。如果不存在，返回<code>defValue</code>。
	 */
	public static int getFieldInt(Class<?> clazz, Object object, String fieldName,
			int defValue) {
		// An explicit clazz is used as given. With a null object only static fields can be read,
		// since an instance field then throws and the default is returned.
		if ((object != null) && (clazz == null)) {
			clazz = object.getClass();
		}

		if (clazz == null)
			return defValue;

		Field field = getField(clazz, fieldName);
		if (field != null) {
			try {
				// getInt widens byte, short and char fields; a long, float or unrelated field
				// throws and gives defValue.
				return field.getInt(object);
			} catch (Throwable e) {
			}
		}

		return defValue;
	}

	/**
	 * 获取指定对象中的<code>boolean</code>字段值。
	 * @param object	对象，字段所属的对象
	 * @param fieldName	字段的名字
	 * @return 指定名字的字段值。如果不存在，返回<code>false</code>。
	 */
	public static boolean getFieldBoolean(Object object, String fieldName) {
		return getFieldBoolean(null, object, fieldName, false);
	}

	/**
	 * 获取指定对象中的<code>boolean</code>字段值。
	 * @param object	对象，字段所属的对象
	 * @param fieldName	字段的名字
	 * @param defValue 默认值，如果无法获取，则返回该值
	 * @return 指定名字的字段值。如果不存在，返回<code>defValue</code>。
	 */
	public static boolean getFieldBoolean(Object object, String fieldName,
			boolean defValue) {
		return getFieldBoolean(null, object, fieldName, defValue);
	}

	/**
	 * 获取指定对象中的<code>boolean</code>字段值。
	 * @param clazz	类的Class，如果后面的对象不为空，本参数可以为空。
	 * @param object	对象，字段所属的对象
	 * @param fieldName	字段的名字
	 * @return 指定名字的字段值。如果不存在，返回<code>false</code>。
	 */
	public static boolean getFieldBoolean(Class<?> clazz, Object object, String fieldName) {
		return getFieldBoolean(clazz, object, fieldName, false);
	}

	/**
	 * 获取指定对象中的<code>boolean</code>字段值。
	 * @param clazz	类的Class，如果后面的对象不为空，本参数可以为空。
	 * @param object	对象，字段所属的对象
	 * @param fieldName	字段的名字
	 * @param defValue 默认值，如果无法获取，则返回该值
	 * @return 指定名字的字段值。如果不存在，返回<code>defValue</code>。
	 */
	public static boolean getFieldBoolean(Class<?> clazz, Object object, String fieldName,
			boolean defValue) {
		if ((object != null) && (clazz == null)) {
			clazz = object.getClass();
		}

		if (clazz == null)
			return defValue;

		Field field = getField(clazz, fieldName);
		if (field != null) {
			try {
				// Only a boolean field converts; any other type gives defValue.
				return field.getBoolean(object);
			} catch (Throwable e) {
			}
		}

		return defValue;
	}

	/**
	 * 获取指定对象中的<code>float</code>字段值。
	 * @param object	对象，字段所属的对象
	 * @param fieldName	字段的名字
	 * @return 指定名字的字段值。如果不存在，返回0.0f。
	 */
	public static float getFieldFloat(Object object, String fieldName) {
		return getFieldFloat(null, object, fieldName, 0.0f);
	}

	/**
	 * 获取指定对象中的<code>float</code>字段值。
	 * @param object	对象，字段所属的对象
	 * @param fieldName	字段的名字
	 * @param defValue 默认值，如果无法获取，则返回该值
	 * @return 指定名字的字段值。如果不存在，返回<code>defValue</code>。
	 */
	public static float getFieldFloat(Object object, String fieldName,
			float defValue) {
		return getFieldFloat(null, object, fieldName, defValue);
	}

	/**
	 * 获取指定对象中的<code>float</code>字段值。
	 * @param clazz	类的Class，如果后面的对象不为空，本参数可以为空。
	 * @param object	对象，字段所属的对象
	 * @param fieldName	字段的名字
	 * @return 指定名字的字段值。如果不存在，返回0.0f。
	 */
	public static float getFieldFloat(Class<?> clazz, Object object, String fieldName) {
		return getFieldFloat(clazz, object, fieldName, 0.0f);
	}

	/**
	 * 获取指定对象中的<code>float</code>字段值。
	 * @param clazz	类的Class，如果后面的对象不为空，本参数可以为空。
	 * @param object	对象，字段所属的对象
	 * @param fieldName	字段的名字
	 * @param defValue 默认值，如果无法获取，则返回该值
	 * @return 指定名字的字段值。如果不存在，返回<code>defValue</code>。
	 */
	public static float getFieldFloat(Class<?> clazz, Object object, String fieldName,
			float defValue) {
		if ((object != null) && (clazz == null)) {
			clazz = object.getClass();
		}

		if (clazz == null)
			return defValue;

		Field field = getField(clazz, fieldName);
		if (field != null) {
			try {
				// getFloat widens integer fields such as int or long; a double field gives
				// defValue.
				return field.getFloat(object);
			} catch (Throwable e) {
			}
		}

		return defValue;
	}

	/**
	 * 获取指定对象中的<code>Object</code>字段值。
	 * @param object	对象，字段所属的对象
	 * @param fieldName	字段的名字
	 * @return 指定名字的字段值。如果不存在，返回<code>null</code>。
	 */
	public static Object getFieldObject(Object object, String fieldName) {
		return getFieldObject(null, object, fieldName, null);
	}

	/**
	 * 获取指定对象中的<code>Object</code>字段值。
	 * @param object	对象，字段所属的对象
	 * @param fieldName	字段的名字
	 * @param defValue 默认值，如果无法获取，则返回该值
	 * @return 指定名字的字段值。如果不存在，返回<code>defValue</code>。
	 */
	public static Object getFieldObject(Object object, String fieldName,
			Object defValue) {
		return getFieldObject(null, object, fieldName, defValue);
	}

	/**
	 * 获取指定对象中的<code>Object</code>字段值。
	 * @param clazz	类的Class，如果后面的对象不为空，本参数可以为空。
	 * @param object	对象，字段所属的对象
	 * @param fieldName	字段的名字
	 * @return 指定名字的字段值。如果不存在，返回<code>null</code>。
	 */
	public static Object getFieldObject(Class<?> clazz, Object object, String fieldName) {
		return getFieldObject(clazz, object, fieldName, null);
	}

	/**
	 * 获取指定对象中的<code>Object</code>字段值。
	 * @param clazz	类的Class，如果后面的对象不为空，本参数可以为空。
	 * @param object	对象，字段所属的对象
	 * @param fieldName	字段的名字
	 * @param defValue 默认值，如果无法获取，则返回该值
	 * @return 指定名字的字段值。如果不存在，返回<code>defValue</code>。
	 */
	public static Object getFieldObject(Class<?> clazz, Object object, String fieldName,
			Object defValue) {
		if ((object != null) && (clazz == null)) {
			clazz = object.getClass();
		}

		if (clazz == null)
			return defValue;

		Field field = getField(clazz, fieldName);
		if (field != null) {
			try {
				// Primitive fields come back boxed.
				return field.get(object);
			} catch (Throwable e) {
			}
		}

		return defValue;
	}

	/**
	 * 获取指定类中的方法对象，递归查找所有父类。
	 * @param clazz	类的Class
	 * @param methodName	方法的名字
	 * @param parameterTypes	方法的参数
	 * @return 指定名字和参数的方法对象。如果不存在，返回<code>null</code>。
	 */
	public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
		if (clazz == null)
			return null;

		try {
			// Parameter types must match exactly, and interfaces, default methods included, are
			// not searched.
			Method method = clazz.getDeclaredMethod(methodName, parameterTypes);

			if (method != null) {
				method.setAccessible(true);
				return method;
			}
		} catch (Exception e) {
		}

		return getMethod(clazz.getSuperclass(), methodName, parameterTypes);
	}


	/**
	 * 调用指定方法的invoke方法。
	 * @param method 要调用的函数
	 * @param receiver 函数的拥有者
	 * @param args 函数的参数
	 * @return 调用后的返回值，调用失败时返回<code>null</code>
	 */
	public static Object invokeMethod(Method method, Object receiver, Object... args) {
		if (method == null) {
			return null;
		}

		try {
			// A null result also comes from void methods, so null alone does not signal failure.
			// Other exceptions, such as NullPointerException for an instance method with a null
			// receiver, reach the caller.
			return method.invoke(receiver, args);
		} catch (IllegalArgumentException e) {
			Log.e("", "DzClass.invokeMethod(%s, %s, ..) failed for IllegalArgumentException %s", method.getName(), receiver, e.toString());
		} catch (IllegalAccessException e) {
			Log.e("", "DzClass.invokeMethod(%s, %s, ..) failed for IllegalAccessException %s", method.getName(), receiver, e.toString());
		} catch (InvocationTargetException e) {
			Log.e("", "DzClass.invokeMethod(%s, %s, ..) failed for InvocationTargetException %s", method.getName(), receiver, e.toString());
		}

		return null;
	}

	/**
	 * 获得当前行所在的文件，行和函数的信息。
	 * @return 返回的字符串格式为：“[<i>文件名</i> | <i>行号</i> | <i>函数名</i>]”。
	 */
	public static String getFileLineMethod() {
		// Frame 0 is this method, so frame 1 is the direct caller; calling through another helper
		// reports that helper instead. File name and line can be null or negative when the runtime
		// keeps no debug data.
		StackTraceElement ste = new Exception().getStackTrace()[1];
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(ste.getFileName()).append(" | ");
		sb.append(ste.getLineNumber()).append(" | ");
		sb.append(ste.getMethodName()).append("]");
		return sb.toString();
	}

	/**
	 * 获得当前行所在的类，行和函数的信息。
	 * @return 返回的字符串格式为：“[<i>类名</i> | <i>行号</i> | <i>函数名</i>]”。
	 */
	public static String getClassLineMethod() {
		StackTraceElement ste = new Exception().getStackTrace()[1];
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(ste.getClassName()).append(" | ");
		sb.append(ste.getLineNumber()).append(" | ");
		sb.append(ste.getMethodName()).append("]");
		return sb.toString();
	}

	/**
	 * 获得当前行所在的类名字。
	 * @return 类的完整名字，包括包的名字。
	 */
	public static String clazz() {
		return new Exception().getStackTrace()[1].getClassName();
	}

	/**
	 * 获得当前行所在的类名字。
	 * @return 类的完整名字，不包括包的名字。
	 */
	public static String clazzName() {
		String alias = new Exception().getStackTrace()[1].getClassName();
		// With no dot lastIndexOf gives -1 and the whole name is kept; nested classes keep the
		// "Outer$Inner" form.
		return alias.substring(alias.lastIndexOf(".")+1);
	}

	/**
	 * 获得当前行所在的文件名字。
	 * @return 文件名字。
	 */
	public static String file() {
		return new Exception().getStackTrace()[1].getFileName();
	}

	/**
	 * 获得当前行所在的函数名字。
	 * @return 函数名字。
	 */
	public static String func() {
		return new Exception().getStackTrace()[1].getMethodName();
	}

	/**
	 * 获得当前行的行号，用于调试。
	 * @return 行号。
	 */
	public static int line() {
		return new Exception().getStackTrace()[1].getLineNumber();
	}
	
	/**
	 * 判断一个类，是否是另一个类的子类
	 * @param child	要判断的类
	 * @param parent	父类，如果为null，则默认为Object
	 * @return	如果child是parent的子类，返回<code>true</code>，否则，返回<code>false</code>
	 */	
	public static boolean isSubclassOf(Class<?> child, Class<?> parent) {
		if (child == null) return false;
		
		if (parent == null) {
			parent = Object.class;
		}
		
		// A class counts as a subclass of itself. Only superclasses are followed, so an
		// implemented interface never matches, and an interface or primitive child reaches null
		// and gives false.
		while (child != parent) {
			if ((child == null) || (child == Object.class)) {
				return false;
			}
			
			child = child.getSuperclass();
		}
		
		return true;
	}
	
	/**
	 * 获取指定对象的第一个泛型名字，该函数不支持对泛型的泛型。
	 * @param clazz	类的Class
	 * @return 该类的第一个泛型，<code>null</code>表示无法找到查询的泛型
	 */
	public static Type getTypeParameter(Class<?> clazz) {
		return getTypeParameter(clazz, 0);
	}

	/**
	 * 获取指定对象的泛型名字，该函数不支持对泛型的泛型。
	 * @param clazz	类的Class
	 * @param index 要查询的泛型序号，从0开始
	 * @return 指定序号的泛型，<code>null</code>表示无法找到查询的泛型
	 */
	public static Type getTypeParameter(Class<?> clazz, int index) {
		// clazz must not be null. Only the superclass chain is searched, never interfaces: with C
		// extends A and A extends B<String>, C finds String through A.
		Type type = clazz.getGenericSuperclass();
		if ((type == null) || (type == Object.class)) {
			return null;
		}
		
		if (type instanceof ParameterizedType) {
			// index must be below the number of type arguments, or this throws. A type variable,
			// as in "class D<T> extends B<T>", comes back as a TypeVariable, not a Class.
			return ((ParameterizedType)type).getActualTypeArguments()[index];
		} else if (type instanceof Class) {
			return getTypeParameter((Class<?>)type, index);
		} else {
			return null;
		}
	}
}
