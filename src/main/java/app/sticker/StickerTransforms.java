/*
 * Holds the six matrices that StickerItem combines, all starting as identity. clone copies each
 * one, so a copy and its original can be changed independently.
 */
package app.sticker;

import android.graphics.Matrix;

public class StickerTransforms implements Cloneable {
    /**
     * 平移矩阵，上下左右偏移
     */
    public Matrix translationMatrix;
    /**
     * 缩放矩阵，贴纸大小变换
     */
    public Matrix scaleMatrix;
    /**
     * 旋转矩阵，贴纸旋转角度控制
     */
    public Matrix rotateMatrix;

    /**
     * 翻转矩阵，控制贴纸的对称翻转
     */
    public Matrix flipMatrix;
    /**
     * 梯形拉伸矩阵，将贴纸以梯形方式变形
     */
    public Matrix skewMatrix;
    /**
     * 中心点矩阵，对贴纸进行平移，但不会同时增加平移矩阵的偏移量。
     */
    public Matrix centerMatrix;

    public StickerTransforms() {
        translationMatrix = new Matrix();
        scaleMatrix = new Matrix();
        rotateMatrix = new Matrix();
        flipMatrix = new Matrix();
        skewMatrix = new Matrix();
        centerMatrix = new Matrix();
    }

    @Override
    public StickerTransforms clone() throws CloneNotSupportedException {
        // super.clone alone would leave copy and original sharing the same Matrix objects. Each
        // one is replaced below by a new Matrix holding the same values.
        StickerTransforms copy = (StickerTransforms) super.clone();
        copy.centerMatrix=new Matrix(this.centerMatrix);
        copy.rotateMatrix=new Matrix(this.rotateMatrix);
        copy.flipMatrix=new Matrix(this.flipMatrix);
        copy.translationMatrix=new Matrix(this.translationMatrix);
        copy.skewMatrix=new Matrix(this.skewMatrix);
        copy.scaleMatrix=new Matrix(this.scaleMatrix);
        return copy;
    }
}
