/*
 * Encode settings subclass that reports EncodeType.None, the same type NoneEncodeEntity uses.
 */
package com.brametix.javacv.encode.entity;

import com.brametix.javacv.encode.type.EncodeType;

public class GifEncodeEntity extends AEncodeEntity {
	public GifEncodeEntity() {
		super(EncodeType.None);
	}
}
