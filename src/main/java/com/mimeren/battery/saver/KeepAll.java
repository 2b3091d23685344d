package com.mimeren.battery.saver;

/**
 * This annotation, used on class alone or members/methods of the class, indicates
 * the ProGuard to keep the class or/and its entire members/methods.
 */
public @interface KeepAll {

}
