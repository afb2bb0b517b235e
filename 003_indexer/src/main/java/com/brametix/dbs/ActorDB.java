/*
 * MyBatis annotated queries over the Actor and NationGroup tables, each sorted by name; the nation
 * group query also filters by media type.
 */
package com.brametix.dbs;

import com.brametix.entity.ActorEntity;
import com.brametix.entity.NationGroupEntity;

import java.util.List;

import org.apache.ibatis.annotations.Select;

public interface ActorDB {

	@Select("select actorName, mediaType from Actor order by actorName")
	List<ActorEntity> getActorAll(IDBConnection.DBType dbType);

	@Select("select groupName, mediaType from NationGroup where mediaType = #{mediaType} order by groupName")
	List<NationGroupEntity> getNationGroupList(String mediaType);
}
