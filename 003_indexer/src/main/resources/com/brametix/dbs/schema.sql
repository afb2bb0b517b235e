CREATE TABLE MyConf (
	confKey TEXT PRIMARY KEY,
	confValue TEXT
);

CREATE TABLE MovieFile (
	filePath TEXT PRIMARY KEY,
	fileName TEXT,
	partNo INTEGER DEFAULT 0,
	mediaType TEXT,
	cover BLOB,
	thumb BLOB,
	fileDate TEXT,
	fileUUID TEXT
);

CREATE TABLE Actor (
	actorName TEXT,
	mediaType TEXT
);

CREATE TABLE Category (
	categoryName TEXT,
	mediaType TEXT,
	myTag INTEGER DEFAULT 0
);

CREATE TABLE NationGroup (
	groupName TEXT,
	mediaType TEXT
);
