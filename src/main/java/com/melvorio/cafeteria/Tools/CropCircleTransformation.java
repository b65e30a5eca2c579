package com.melvorio.cafeteria.Tools;

/**
 * Picasso transformation that crops the loaded picture to a circle (the profile picture).
 */
public class CropCircleTransformation extends jp.wasabeef.picasso.transformations.CropCircleTransformation {
}
