package kd.imc.bdm.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记bean字段对应的DynamicObject属性，供DynamicObject转bean使用
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BeanFieldAnnotation {

    /**
     * DynamicObject的属性名（分录时为分录标识）
     */
    String dynamicFiled();

    /**
     * List字段的元素类型，分录行按此类型逐行转换
     */
    Class<?> classType() default Object.class;
}
