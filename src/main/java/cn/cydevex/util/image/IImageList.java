package cn.cydevex.util.image;

/**
 * The list an image belongs to.
 */
public interface IImageList {
}
