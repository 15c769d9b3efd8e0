package tsi.tarak.util;

import java.nio.FloatBuffer;

/**
 * Steps through the cells of a sprite sheet in row-major order and writes the current cell's
 * texture rectangle into the first 8 floats of the buffer (four s,t pairs).
 */
public class Animator {

    protected int mCellColumns;

    protected int mCellCount;

    protected float mCellHeight;

    protected float mCellWidth;

    protected int mCurrentIndex;

    protected int mStartIndex;

    protected int mStopIndex;

    protected FloatBuffer mTexCoordBuffer;

    protected float mTexCoordHeight;

    protected float mTexCoordWidth;

    protected long mUpdateCounter;

    protected long mUpdateInterval;

    public Animator(FloatBuffer texCoord, float width, float height, float cellWidth,
            float cellHeight, int startIndex, int stopIndex, long updateInterval) {
        mTexCoordBuffer = texCoord;
        animate(width, height, cellWidth, cellHeight, startIndex, stopIndex, updateInterval);
    }

    public Animator(FloatBuffer texCoord, float width, float height, float cellWidth,
            float cellHeight, long updateInterval) {
        mTexCoordBuffer = texCoord;
        animate(width, height, cellWidth, cellHeight, updateInterval);
    }

    /**
     * Configures the animator for the given image
     * 
     * @param cellWidth - Width of a single image within the supplied image
     * @param cellHeight - Height of a single image withing the supplied image
     * @param startIndex - Cell index to start the animation from
     * @param stopIndex - Cell index to end the animation
     * @param updateInterval - Interval between updates
     */
    public void animate(float width, float height, float cellWidth, float cellHeight,
            int startIndex, int stopIndex, long updateInterval) {
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        // Partial cells are dropped; 256 wide with 64-wide cells gives 4 columns.
        mCellColumns = (int)(width / mCellWidth);
        // Multiplied before truncating, so 256x128 with 64x64 cells gives 8 cells, but fractional
        // sizes can round differently from the column count.
        mCellCount = (int)((width / mCellWidth) * (height / mCellHeight));
        mStartIndex = startIndex;
        mCurrentIndex = startIndex;
        mStopIndex = stopIndex;
        // With no whole cell, both ends collapse to 0 while mCurrentIndex keeps startIndex.
        if (mCellCount == 0) {
            mStartIndex = 0;
            mStopIndex = 0;
        } else if (mStopIndex > mCellCount - 1 || mStopIndex < 0) {
            mStopIndex = mCellCount - 1;
        }
        mUpdateInterval = updateInterval;
        // Fraction of the texture one cell spans; 64 of 256 gives 0.25.
        mTexCoordWidth = mCellWidth / width;
        mTexCoordHeight = mCellHeight / height;
        updateTexCoordinates();
    }

    /**
     * Convenience method for a complete animation sequence
     */
    public void animate(float width, float height, float cellWidth, float cellHeight,
            long updateInterval) {
        animate(width, height, cellWidth, cellHeight, 0, -1, updateInterval);
    }

    /**
     * Height of the sprite
     */
    public float getCellHeight() {
        return mCellHeight;
    }

    /**
     * Width of the sprite
     */
    public float getCellWidth() {
        return mCellWidth;
    }

    /**
     * Retrieves the delay between updates
     */
    public long getUpdateInterval() {
        return mUpdateInterval;
    }

    /**
     * Call whenever you wish the animator to check the elapsed time
     */
    public void onUpdate(long dt) {
        // Advances at most one frame per call, and any time beyond the interval is discarded
        // rather than carried over.
        if ((mUpdateCounter += dt) >= mUpdateInterval) {
            mCurrentIndex++;
            if (mCurrentIndex > mStopIndex) {
                mCurrentIndex = mStartIndex;
            }

            mUpdateCounter = 0L;

            updateTexCoordinates();
        }
    }

    /**
     * Configures the indexes for the sprite
     */
    public void setIndex(int start, int stop) {
        // Ignored when there are no cells; mCurrentIndex is not moved into the new range.
        if (mCellCount != 0) {
            mStartIndex = start;
            mStopIndex = stop;
            if (mStartIndex > mCellCount - 1 || mStartIndex < 0) {
                mStartIndex = 0;
            }
            if (mStopIndex > mCellCount - 1 || mStopIndex < 0) {
                mStopIndex = mCellCount - 1;
            }
        }
    }

    /**
     * Configures the delay between updates
     */
    public void setUpdateInterval(long interval) {
        mUpdateInterval = interval;
    }

    /**
     * Updates the texture coordinate buffer to present the frame of the image
     * based on the current index
     */
    protected void updateTexCoordinates() {
        // Needs at least one column, since integer division by zero throws. Index 5 with 4 columns
        // gives row 1, column 1.
        int row = mCurrentIndex / mCellColumns;
        int column = (mCurrentIndex - (row * mCellColumns));
        float s1 = column * mTexCoordWidth;
        float t1 = row * mTexCoordHeight;
        float s2 = s1 + mTexCoordWidth;
        float t2 = t1 + mTexCoordHeight;
        // Absolute puts leave the buffer position unchanged; the order (s1,t2), (s2,t2), (s1,t1),
        // (s2,t1) must match the quad's vertex order.
        mTexCoordBuffer.put(0, s1);
        mTexCoordBuffer.put(1, t2);
        mTexCoordBuffer.put(2, s2);
        mTexCoordBuffer.put(3, t2);
        mTexCoordBuffer.put(4, s1);
        mTexCoordBuffer.put(5, t1);
        mTexCoordBuffer.put(6, s2);
        mTexCoordBuffer.put(7, t1);
    }
}
