/*
 * Holds a user group name, keyed in the index as myGroup: followed by the name.
 */
package com.brametix.entity;

/**
 * 사용자 그룹 (마스터 데이타)
 */
public class MyGroupEntity implements AMEntity {

	private String groupName = "";

	@Override
	public String getDocId() {
		return "myGroup:" + groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
