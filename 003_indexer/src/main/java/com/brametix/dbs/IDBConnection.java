package com.brametix.dbs;

/**
 * 데이타베이스 연결 종류
 */
public interface IDBConnection {

	public enum DBType {
		/** 애플리케이션의 SQLite 데이타베이스 */
		AMDB
	}
}
