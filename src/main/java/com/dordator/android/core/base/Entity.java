/*
 * Empty base type with no fields or methods of its own.
 */
package com.dordator.android.core.base;

public class Entity {
}
