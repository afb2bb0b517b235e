/*
 * Holds one MyConf key/value pair as MyBatis maps it, and both fields start empty rather than
 * null.
 */
package com.brametix.entity;

/**
 * MyConf 테이블의 설정 한 건 (키, 값)
 */
public class MyConfEntity {

	private String confKey = "";
	private String confValue = "";

	public String getConfKey() {
		return confKey;
	}

	public void setConfKey(String confKey) {
		this.confKey = confKey;
	}

	public String getConfValue() {
		return confValue;
	}

	public void setConfValue(String confValue) {
		this.confValue = confValue;
	}
}
