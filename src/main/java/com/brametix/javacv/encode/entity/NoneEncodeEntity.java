/*
 * Encode settings subclass that carries only the base fields, with type EncodeType.None.
 */
package com.brametix.javacv.encode.entity;

import com.brametix.javacv.encode.type.EncodeType;

public class NoneEncodeEntity extends AEncodeEntity {
	public NoneEncodeEntity() {
		super(EncodeType.None);
	}
}
