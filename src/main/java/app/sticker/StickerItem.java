/*
 * Wraps a Sticker with six separate transforms and combines them into one matrix for both drawing
 * and hit testing. drawSticker hands that matrix to the Sticker before each draw. containsPoint
 * inverts the same matrix to map a touch point back into the sticker's own box. width and height
 * are taken from the sticker once, at construction, and clone gives the copy its own transform
 * matrices.
 */
package app.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.photo.app.sticker.base.StickerItemBase;

public class StickerItem extends StickerItemBase implements Cloneable {
    /**
     * 当前贴纸
     */
    private Sticker sticker;
    /**
     * 各种变换矩阵
     */
    private StickerTransforms transforms;

    public Sticker getSticker() {
        return sticker;
    }

    public StickerItem(Sticker s) {
        this.sticker = s;
        // The size is captured once and is not reread from the sticker later in this class.
        this.width = s.getWidth();
        this.height = s.getHeight();
        initTransforms();
    }

    @Override
    public StickerItem clone() throws CloneNotSupportedException {
        StickerItem copy = (StickerItem) super.clone();
        // Values are copied with set(), so editing the copy's transforms leaves the original
        // unchanged. The sticker reference stays as super.clone left it.
        copy.transforms = new StickerTransforms();
        copy.transforms.translationMatrix.set(transforms.translationMatrix);
        copy.transforms.scaleMatrix.set(transforms.scaleMatrix);
        copy.transforms.rotateMatrix.set(transforms.rotateMatrix);
        copy.transforms.flipMatrix.set(transforms.flipMatrix);
        copy.transforms.skewMatrix.set(transforms.skewMatrix);
        copy.transforms.centerMatrix.set(transforms.centerMatrix);
        return copy;
    }

    /**
     * 检测指定位置是否在贴纸的矩形空间内
     *
     * @param x ，y位置
     */
    public boolean containsPoint(float x, float y) {
        boolean result = false;
        Matrix reverseMatrix = new Matrix();
        // A matrix that cannot be inverted, such as one with zero scale, makes the test return
        // false. For example, a 200 by 100 sticker moved by (50, 0) maps a touch at (60, 10) back
        // to (10, 10), which is inside.
        if (buildMatrix().invert(reverseMatrix)) {

            float[] pointer = new float[]{x, y};
            reverseMatrix.mapPoints(pointer);
            result = new RectF(0, 0, width, height).contains(
                    pointer[0], pointer[1]);
        }
        return result;
    }

    /**
     * 在指定的画布上绘制贴纸
     *
     * @param canvas 画布
     */
    public void drawSticker(Canvas canvas) {
        // This reads the item's inherited visible flag, not the Sticker's own field. The sticker's
        // matrix is overwritten on every draw.
        if (visible) {
            sticker.matrix = this.buildMatrix();
            sticker.draw(canvas);
        }
    }

    /**
     * 初始化矩阵
     */
    public void initTransforms() {
        // Calling this again resets all six transforms to identity.
        if (sticker != null) {
            transforms = new StickerTransforms();
        }
    }

    /**
     * 获取平移矩阵
     */
    public Matrix getTranslationMatrix() {
        return transforms.translationMatrix;
    }

    /**
     * 获取缩放矩阵
     */
    public Matrix getScaleMatrix() {
        return transforms.scaleMatrix;
    }

    /**
     * 获取旋转矩阵
     */
    public Matrix getRotateMatrix() {
        return transforms.rotateMatrix;
    }

    /**
     * 获取一个将当前各矩阵组合在一起的新矩阵。
     */
    public Matrix buildMatrix() {
        // Reading each preConcat as applied earlier, a point is first shifted so the center sits
        // at the origin. It is then skewed, scaled, center-offset and rotated, shifted back,
        // translated, and finally flipped in canvas space. Skew, scale and rotation therefore
        // pivot on the sticker's center. For example, rotating a 200 by 100 sticker by 90 degrees
        // maps its corner (200, 100) to (50, 150).
        Matrix matrix = new Matrix();
        matrix.setTranslate(width / 2f, height / 2f);
        matrix.preConcat(getRotateMatrix());
        matrix.preConcat(getCenterMatrix());
        matrix.preConcat(getScaleMatrix());
        matrix.preConcat(getSkewMatrix());
        matrix.preTranslate(-width / 2f, -height / 2f);
        matrix.postConcat(getTranslationMatrix());
        matrix.postConcat(getFlipMatrix());
        return matrix;
    }

    /**
     * 获取翻转矩阵
     */
    public Matrix getFlipMatrix() {
        return transforms.flipMatrix;
    }

    /**
     * 获取梯形拉伸矩阵
     */
    public Matrix getSkewMatrix() {
        return transforms.skewMatrix;
    }

    /**
     * 获取中心偏移矩阵
     */
    public Matrix getCenterMatrix() {
        return transforms.centerMatrix;
    }


    /**
     * 向平移矩阵尾部追加一个矩阵，类似于实现追加偏移量的功能。
     */
    public void concatTranslation(Matrix m) {
        // postConcat applies m after the current translation, so offsets add up: (10, 0) followed
        // by (5, 3) gives (15, 3).
        transforms.translationMatrix.postConcat(m);
    }

    /**
     * 向缩放矩阵尾部追加一个矩阵，类似于实现追加缩放的功能。
     */
    public void concatScale(Matrix m) {
        // m is applied after the existing scale, so scales multiply: 2 followed by 1.5 gives 3.
        transforms.scaleMatrix.postConcat(m);
    }

    /**
     * 向旋转矩阵追加一个矩阵
     */
    public void concatRotate(Matrix m) {
        transforms.rotateMatrix.postConcat(m);

    }

    public void setFlipMatrix(Matrix m) {
        // This stores the caller's Matrix object itself, so later changes to it show up in
        // buildMatrix.
        transforms.flipMatrix = m;
    }

    public void setSkewMatrix(Matrix m) {
        transforms.skewMatrix = m;
    }

    public void setCenterMatrix(Matrix m) {
        transforms.centerMatrix = m;
    }

}
