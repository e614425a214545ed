package app.barrage.model;

import android.graphics.Bitmap;

/**
 * One item floating across a barrage view: its bitmap, the size it is drawn at, where and when it
 * starts and how fast it moves (pixels per frame at 60 frames a second).
 */
public class BarrageBean {
    public static final int DIRECTION_UP = 0;

    private final int delay;
    private final int x;
    private final int speed;
    private final Bitmap bitmap;
    private final Bounds bounds;
    private final boolean repeat;
    private final int direction;

    private BarrageBean(Builder builder) {
        this.delay = builder.delay;
        this.x = builder.x;
        this.speed = builder.speed;
        this.bitmap = builder.bitmap;
        this.bounds = builder.bounds;
        this.repeat = builder.repeat;
        this.direction = builder.direction;
    }

    public int getDelay() {
        return delay;
    }

    public int getX() {
        return x;
    }

    public int getSpeed() {
        return speed;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bounds getBounds() {
        return bounds;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * The size an item is drawn at, and an offset added to its position.
     */
    public static class Bounds {
        public final int width;
        public final int height;
        public final int offsetX;
        public final int offsetY;

        public Bounds(int width, int height, int offsetX, int offsetY) {
            this.width = width;
            this.height = height;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    public static class Builder {
        private int delay;
        private int x;
        private int speed;
        private Bitmap bitmap;
        private Bounds bounds;
        private boolean repeat;
        private int direction = DIRECTION_UP;

        public Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setSpeed(int speed) {
            this.speed = speed;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setBounds(Bounds bounds) {
            this.bounds = bounds;
            return this;
        }

        public Builder setRepeat(boolean repeat) {
            this.repeat = repeat;
            return this;
        }

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        /** Every item is drawn as its bitmap, so the type is not kept. */
        public Builder setType(int type) {
            return this;
        }

        public BarrageBean build() {
            return new BarrageBean(this);
        }
    }
}
