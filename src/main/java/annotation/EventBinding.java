package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity or fragment that registers with EventBus when created (bind) and
 * unregisters when destroyed (unbind).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBinding {
    boolean bind() default true;

    boolean unbind() default true;
}
