/*
 * Common base type for the brush classes, adding nothing to ResourceImageSource.
 */
package com.ixvolix.brushcanvas;

import app.imagesource.ResourceImageSource;

public class Brush extends ResourceImageSource {

}
