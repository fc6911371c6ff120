/*
 * Runtime-visible field annotation carrying a default value string, a ScalingType and an
 * AttributeType; none of the three has a default, so every use must set all of them.
 */
package jp.prilevo.cloudnine9.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ComponentAttribute {
	public enum ScalingType{
		NO_SCALING,
		NORMAL,
		FONT_SIZE
	}
	public enum AttributeType{
		STRING,
		INTEGER,
		FLOAT,
		DOUBLE,
		COLOR,
		ENUM,
		DIMENSION,
		LINES,
		ANOTHER
	}
	
	String defaultValue();

	ScalingType scaling();

	AttributeType type();
}
