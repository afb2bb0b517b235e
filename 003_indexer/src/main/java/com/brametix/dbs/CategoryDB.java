/*
 * Maps one MyBatis select on the Category table, filtered by media type and user-tag flag, onto
 * CategoryEntity rows.
 */
package com.brametix.dbs;

import com.brametix.entity.CategoryEntity;
import com.brametix.model.type.MediaType;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface CategoryDB {

	/**
	 * Rows come sorted by categoryName, and the list is empty when nothing matches.
	 */
	@Select("select categoryName, mediaType, myTag from Category where mediaType = #{mediaType} and myTag = #{isMyTag}"
			+ " order by categoryName")
	List<CategoryEntity> getCategoryList(@Param("mediaType") MediaType mediaType, @Param("isMyTag") boolean isMyTag,
			@Param("dbType") IDBConnection.DBType dbType);
}
