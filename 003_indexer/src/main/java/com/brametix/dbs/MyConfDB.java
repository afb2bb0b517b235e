package com.brametix.dbs;

import com.brametix.entity.MyConfEntity;

import org.apache.ibatis.annotations.Select;

public interface MyConfDB {

	/**
	 * null when the key is not set
	 */
	@Select("select confKey, confValue from MyConf where confKey = #{key}")
	MyConfEntity getMyConf(String key);
}
