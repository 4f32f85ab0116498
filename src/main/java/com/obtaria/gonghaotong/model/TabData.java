/*
 * Empty class with no fields or methods, so it holds no data.
 */
package com.obtaria.gonghaotong.model;

public class TabData {
}
