#!/bin/sh
# Builds a city's offline bus DB, stand-in for the bus server's downloadable city DB: the tables the
# app's bus/common/DbAdapter queries, from the city's bus table. Usage: sh bus_db.sh CITYID
set -e
cd "$(dirname "$0")"
rm -f "bus_$1.db"
grep -v '^#' "bus_$1.tsv" > "bus_$1.tmp"
sqlite3 "bus_$1.db" <<SQL
create table stop(line text, position integer, station text);
.mode tabs
.import bus_$1.tmp stop
create table line(id integer primary key, line_name text);
create table station(id integer primary key, station_name text);
create table station_line(line_id integer, station_id integer, position integer);
insert into line(line_name) select line from stop group by line order by min(rowid);
insert into station(station_name) select station from stop group by station order by min(rowid);
insert into station_line select line.id, station.id, stop.position from stop
	join line on line.line_name = stop.line join station on station.station_name = stop.station order by stop.rowid;
drop table stop;
vacuum;
SQL
rm "bus_$1.tmp"
