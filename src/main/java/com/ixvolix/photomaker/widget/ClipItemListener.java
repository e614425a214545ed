/*
 * Declares no methods; ClipView takes it as a parameter type.
 */
package com.ixvolix.photomaker.widget;

public interface ClipItemListener {
}
