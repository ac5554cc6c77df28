/*
 * Common read-only view of an option: its name, points and id.
 */
package com.jalvedex.offer;

public interface BaseOption {
    public String getName();

    public int getPoint();

    public int getId();

}
