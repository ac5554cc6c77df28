/*
 * Holds a width and height linked by a width-to-height ratio. Setting one side through setW or
 * setH recomputes the other so the ratio stays fixed, while the constructor and set derive the
 * ratio from the given sides.
 */
package com.jalvedex.utils;

public class ScaleRect {

    private float w;
    private float h;
    private float rate_w_h;

    public void setScale(final float scale){
        // Truncates toward zero after scaling, so a width of 101 scaled by 0.5 becomes 50, not
        // 50.5.
        w = (int) (w * scale);
        h = (int) (h * scale);
    }
    public int getW() {
        return (int) w;
    }
    public void setW(final float w) {
        this.w = w;
        h = this.w / rate_w_h;
    }
    public float getRate() {
        return rate_w_h;
    }
    public void setRate(final float rate) {
        rate_w_h = rate;
    }
    public int getH() {
        return (int) h;
    }
    public void setH(final float h) {
        this.h = h;
        this.w = this.h * rate_w_h;
    }

    public ScaleRect(final float w, final float h) {
        super();
        this.w = w;
        this.h = h;
        this.rate_w_h = w / h;
    }

    public ScaleRect() {
    }

    public void set(final float width,final float height){
        w = width;
        h = height;
        rate_w_h = w/h;
    }

}
