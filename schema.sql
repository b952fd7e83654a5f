CREATE DATABASE IF NOT EXISTS endline;
USE endline;

-- template of each station's endline_<station> table
CREATE TABLE IF NOT EXISTS endline_test (
	track VARCHAR(16),
	phone VARCHAR(13),
	battery VARCHAR(20),
	power VARCHAR(20),
	radio_station VARCHAR(20),
	sensor1 VARCHAR(20),
	sensor2 VARCHAR(20),
	sensor3 VARCHAR(20),
	sensor4 VARCHAR(20),
	FLAG INT,
	time DATETIME
);
CREATE TABLE IF NOT EXISTS breakdown_endline LIKE endline_test;
CREATE TABLE IF NOT EXISTS breakdown_endline_cp LIKE endline_test;

CREATE TABLE IF NOT EXISTS check_list_station (code VARCHAR(12), name VARCHAR(50));
CREATE TABLE IF NOT EXISTS check_list_track (code VARCHAR(16), name VARCHAR(50));
CREATE TABLE IF NOT EXISTS exception_endline (code VARCHAR(16), name VARCHAR(100), time DATETIME);

CREATE TABLE IF NOT EXISTS endline_HEBJHEBDYQZ0 (
	value1 VARCHAR(20),
	value2 VARCHAR(20),
	value3 VARCHAR(20),
	value4 VARCHAR(20),
	value5 VARCHAR(20),
	value6 VARCHAR(20),
	value7 VARCHAR(20),
	time DATETIME
);
