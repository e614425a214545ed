package app.imagesource.provider;

import app.imagesource.ImageSource;

/**
 * Indexed list of sources. Positions run from 0 to getCount() - 1.
 */
public interface ImageSourceProvider {
	/**
	 * 图片数量
	 */
	int getCount();

	/**
	 * 获取指定位置的图片
	 * @param positon index
	 * @return 图片源
	 */
	ImageSource getSourceAt(int positon);
}
