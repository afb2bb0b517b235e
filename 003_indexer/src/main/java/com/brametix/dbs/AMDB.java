/*
 * Builds one shared MyBatis SqlSessionManager over the SQLite file on first use and hands out
 * mapper proxies from it. When the file was absent, that first call also runs the schema script.
 */
package com.brametix.dbs;

import com.brametix.config.AppDirConfig;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.apache.ibatis.datasource.unpooled.UnpooledDataSource;
import org.apache.ibatis.jdbc.ScriptRunner;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.session.SqlSessionManager;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.apache.ibatis.type.ByteArrayTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * 애플리케이션의 SQLite 데이타베이스 (<data folder>/brametix.db). 파일이 새로 만들어지면
 * schema.sql로 테이블을 만든다. 각 DB 객체는 MyBatis 매퍼로, 메소드마다 자기 세션에서 실행된다.
 */
public class AMDB {

	public static final String DB_FILE_NAME = "brametix.db";

	/**
	 * Created lazily under the class lock and kept for the life of the JVM; every mapper getter
	 * goes through it.
	 */
	private static SqlSessionManager manager;

	/**
	 * Builds the manager on the first call only; later calls return the same manager whatever
	 * dbType is passed.
	 */
	public static synchronized SqlSessionManager getConnection(IDBConnection.DBType dbType) {
		if (manager == null) {
			File dbFile = new File(AppDirConfig.getInstance().getDataDir(), DB_FILE_NAME);
			// Existence is checked before anything connects, because the SQLite driver creates the
			// file on connect and the check would then be false.
			boolean isNew = !dbFile.exists();
			Configuration conf = new Configuration(new Environment("amdb", new JdbcTransactionFactory(),
					new UnpooledDataSource("org.sqlite.JDBC", "jdbc:sqlite:" + dbFile.getPath(), null)));
			// SQLite JDBC reads a BLOB column with getBytes only.
			conf.getTypeHandlerRegistry().register(byte[].class, JdbcType.BLOB, new ByteArrayTypeHandler());
			conf.addMapper(MyConfDB.class);
			conf.addMapper(MovieFileDB.class);
			conf.addMapper(ActorDB.class);
			conf.addMapper(CategoryDB.class);
			manager = SqlSessionManager.newInstance(new SqlSessionFactoryBuilder().build(conf));
			if (isNew) {
				// An autocommit session lets the script's statements persist without a commit
				// call. Any failure is rethrown as IllegalStateException naming the file.
				try (SqlSession session = manager.openSession(true);
						Reader schema = new InputStreamReader(AMDB.class.getResourceAsStream("schema.sql"), StandardCharsets.UTF_8)) {
					ScriptRunner runner = new ScriptRunner(session.getConnection());
					// A null log writer keeps the script runner from echoing each statement.
					runner.setLogWriter(null);
					runner.runScript(schema);
				} catch (Exception e) {
					throw new IllegalStateException("can not create the database : " + dbFile, e);
				}
			}
		}
		return manager;
	}

	public static MyConfDB getMyConfDB() {
		return getConnection(IDBConnection.DBType.AMDB).getMapper(MyConfDB.class);
	}

	public static MovieFileDB getMovieFileDB() {
		return getConnection(IDBConnection.DBType.AMDB).getMapper(MovieFileDB.class);
	}

	public static ActorDB getActorDB() {
		return getConnection(IDBConnection.DBType.AMDB).getMapper(ActorDB.class);
	}

	public static CategoryDB getCategoryDB() {
		return getConnection(IDBConnection.DBType.AMDB).getMapper(CategoryDB.class);
	}
}
