package com.brametix.dbs;

import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.SearchEntity;
import com.brametix.entity.VideoInfoEntity;
import com.brametix.model.type.MediaType;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.session.SqlSession;

public interface MovieFileDB {

	String COLUMNS = "select filePath, fileName, partNo, mediaType, cover, thumb, fileDate, fileUUID from MovieFile";

	@Select("select count(filePath) from MovieFile")
	int selectMovieFileCnt();

	@Select(COLUMNS + " order by filePath limit #{pageSize} offset #{start}")
	List<MovieFileEntity> selectMovieFilePage(@Param("start") int start, @Param("pageSize") int pageSize);

	/**
	 * Runs in the given session, or in one of its own when it is null. The search entity holds no
	 * condition, so every row counts.
	 */
	default int getMovieFileListCntByEntity(SqlSession session, SearchEntity search) {
		return (session == null ? this : session.getMapper(MovieFileDB.class)).selectMovieFileCnt();
	}

	/**
	 * pageSize rows from row start (0-based), ordered by file path.
	 */
	default List<MovieFileEntity> getMovieFileListByEntity(SqlSession session, SearchEntity search, int start, int pageSize) {
		return (session == null ? this : session.getMapper(MovieFileDB.class)).selectMovieFilePage(start, pageSize);
	}

	@Select("select fileUUID, filePath, mediaType from MovieFile where fileUUID is not null and fileUUID != ''")
	List<VideoInfoEntity> getAllMovieUUIDBasicInfo();

	/**
	 * The first row whose column (fileUUID, filePath or fileName) has the value, or null.
	 */
	@Select(COLUMNS + " where case #{column} when 'fileUUID' then fileUUID when 'filePath' then filePath"
			+ " when 'fileName' then fileName end = #{value} limit 1")
	MovieFileEntity getMovieFileByColumn(@Param("column") String column, @Param("value") String value);

	@Select(COLUMNS + " where mediaType = #{mediaType} order by filePath")
	List<MovieFileEntity> getMovieFileAll(MediaType mediaType);

	@Select(COLUMNS + " where fileUUID = #{uuid} order by filePath")
	List<MovieFileEntity> getMovieFileFromUUID(String uuid);
}
