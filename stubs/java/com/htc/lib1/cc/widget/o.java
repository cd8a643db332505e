package com.htc.lib1.cc.widget;

/**
 * Stand-in for an outside UI library: the interface of list-row parts that switch to the car
 * (automotive) look.
 */
public interface o {
	void setAutoMotiveMode(boolean enable);
}
