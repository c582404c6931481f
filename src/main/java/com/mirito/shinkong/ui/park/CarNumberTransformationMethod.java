package com.mirito.shinkong.ui.park;

/**
 * Car plates show their letters in upper case, the same way as parking positions.
 */
public class CarNumberTransformationMethod extends PositionTransformationMethod {
}
