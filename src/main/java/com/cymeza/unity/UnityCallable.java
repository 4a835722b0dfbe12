package com.cymeza.unity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a method that the Unity game calls through its Java bridge.
 */
@Target(ElementType.METHOD)
public @interface UnityCallable {
}
