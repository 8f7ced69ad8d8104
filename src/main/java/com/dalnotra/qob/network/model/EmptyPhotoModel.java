package com.dalnotra.qob.network.model;

/**
 * 空的图
 */
public class EmptyPhotoModel extends PhotoModel {
}
