package com.elnomex.guitartabs.util;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * <p>
 * NewDraggableObject class in which object will be used as placeholder for the draggable object
 * </p>
 * <p>
 * </p>
 */
public class DraggableObject {

    /**
     * The x-coordinate
     */
    private int coordX = 0;

    /**
     * The y-coordinate
     */
    private int coordY = 0;

    /**
     * The previously touched x-coordinate
     */
    private int prevTouchX = 0;

    /**
     * The previously touched y-coordinate
     */
    private int prevTouchY = 0;

    /**
     * The id of the object.
     */
    public int id;

    /**
     * The drawable bitmap for the respective object.
     */
    private Bitmap drawableBm;

    /**
     * The bitmap for the respective object.
     */
    private Bitmap image = null;

    /**
     * Is the object in default view.
     */
    private boolean isVisible = true;

    /**
     * The width of the NewDraggableObject on the canvas.
     */
    private int width;

    /**
     * The height of the NewDraggableObject on the canvas.
     */
    private int height;

    /**
     * Draggable object that will be dragged around.
     *
     * @param draggableResource The draggable resource.
     * @param point             The location of this draggable object.
     * @param objHeight         Objectheight.
     * @param id                The identifier.
     */
    public DraggableObject(final Bitmap draggableResource, final Point point, final int objHeight, final int id) {
        // The id is stored first because ids 2 and 3 also set the keepAspect flag below and in
        // setHeight.
        this.id = id;

        // Get the draggable object from resource.
        this.drawableBm = draggableResource;

        boolean keepAspect = (id == 2 || id == 3) ? true : false;

        // Both branches take the source bitmap's own width, so only the height is forced to
        // objHeight.
        width = (keepAspect) ? this.drawableBm.getWidth() : this.drawableBm.getWidth();
        // image holds the scaled copy returned by getBitmap, while drawableBm keeps the unscaled
        // source so later rescaling starts from the original. For example, a 120x40 source with
        // objHeight 60 gives a 120x60 image.
        this.image = Bitmap.createScaledBitmap(this.drawableBm, width, objHeight, true);
        // The stored height is the target that updateDraggable and setHeight rescale to.
        this.height = objHeight;

        // Setting coordinate data.
        coordX = point.x;
        coordY = point.y;
    }

    /**
     * Update the resource
     *
     * @param bitmapResource Bitmap resource.
     */
    public void updateDraggable(final Bitmap bitmapResource) {
        // The new source is rescaled to the stored height and its own width, and the width field
        // keeps its previous value here.
        drawableBm = bitmapResource;

        this.image = Bitmap.createScaledBitmap(this.drawableBm, this.drawableBm.getWidth(), this.height, true);
    }

    /**
     * Update x coordinate.
     *
     * @param newValue New value.
     */
    public void setX(final int newValue) {
        this.coordX = newValue;
    }

    /**
     * Get the x coordinate.
     *
     * @return X coordinate.
     */
    public int getX() {
        return coordX;
    }

    /**
     * Update y coordinate.
     *
     * @param newValue New value.
     */
    public void setY(final int newValue) {
        this.coordY = newValue;
    }

    /**
     * Get the y coordinate.
     *
     * @return Y coordinate.
     */
    public int getY() {
        return coordY;
    }

    /**
     * Get the previous touched x coordinate.
     *
     * @return X coordinate.
     */
    public int getPrevTouchX() {
        return prevTouchX;
    }

    /**
     * Update previous touched x coordinate.
     *
     * @param newValue New value.
     */
    public void setPrevTouchX(int newValue) {
        this.prevTouchX = newValue;
    }

    /**
     * Get the previous touched y coordinate.
     *
     * @return Y coordinate.
     */
    public int getPrevTouchY() {
        return prevTouchY;
    }

    /**
     * Update previous touched y coordinate.
     *
     * @param newValue New value.
     */
    public void setPrevTouchY(int newValue) {
        this.prevTouchY = newValue;
    }

    /**
     * Get the identification.
     *
     * @return ID.
     */
    public int getId() {
        return id;
    }

    /**
     * Get the current bitmap.
     *
     * @return Bitmap.
     */
    public Bitmap getBitmap() {
        return image;
    }

    /**
     * Check if it's visible.
     *
     * @return True it's visible, otherwise False.
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Set the visibiity of the draggable object.
     *
     * @param visible Visibility.
     */
    public void setVisible(boolean visible) {
        this.isVisible = visible;
    }

    /**
     * Get the height.
     *
     * @return Height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Change the height.
     *
     * @param height Height.
     */
    public void setHeight(int height) {
        // The height is recorded even without a source bitmap, and image is rebuilt only when
        // drawableBm is set.
        this.height = height;

        if (this.drawableBm != null) {
            boolean keepAspect = (id == 2 || id == 3) ? true : false;

            if (keepAspect) {
                float ratio = (float) this.drawableBm.getHeight() / (float) this.drawableBm.getWidth();
                float newHeight = (float) height / ratio;
                this.width = this.drawableBm.getWidth();
                this.image = Bitmap.createScaledBitmap(this.drawableBm, width, this.height, true);
            } else {
                this.width = this.drawableBm.getWidth();
                this.image = Bitmap.createScaledBitmap(this.drawableBm, width, this.height, true);
            }
        }
    }

    /**
     * Get the width.
     *
     * @return Width.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Change the width.
     *
     * @param width Width.
     */
    public void setWidth(int width) {
        // Only the recorded width changes and the bitmap is not rescaled, so getWidth and
        // getBitmap().getWidth() can differ after this call.
        this.width = width;
    }
}
