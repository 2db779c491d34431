# Writes the SQL of the offline train DB asset (src/main/assets/etouch_train.zip) from the tables here:
#   mkdir -p etouch/etravel && python3 stubs/data/train_db.py | sqlite3 etouch/etravel/etouch_train.db
#   zip -X -D src/main/assets/etouch_train.zip etouch/etravel/etouch_train.db
import os
D = os.path.dirname(os.path.abspath(__file__))
rows = lambda n: [l.rstrip('\n').split('\t') for l in open(os.path.join(D, n), encoding='utf-8') if l.strip() and not l.startswith('#')]
q = lambda v: "'" + str(v).replace("'", "''") + "'"
# yuan per km of the P1 slots: hard seat/2nd class, soft seat/1st class, hard sleeper upper, middle, lower,
# soft sleeper upper, lower, deluxe soft sleeper/business class; None where a type has no such class
T = [.122, .19, .208, .215, .222, .327, .341, .62]
RATES = {'高速': [.42, .71, None, None, None, None, None, 1.33], '城际': [.455, .546], '动车组': [.31, .37, None, None, None, .48, .53],
	'特快': T[:7], '快速': [r * .9 for r in T[:7]], '普快': [r * .8 for r in T[:7]], '直达特快': [None, None] + T[2:]}
mins = lambda t: int(t[:2]) * 60 + int(t[3:])
print('BEGIN;')
print('CREATE TABLE train(Line TEXT, type TEXT, Station TEXT, S_No INTEGER, Day INTEGER, A_Time TEXT, D_Time TEXT, U_Time TEXT, Distance INTEGER, P1 TEXT, P2 TEXT, P3 TEXT, P4 TEXT, FS TEXT, TS TEXT);')
print('CREATE TABLE trainList(Line TEXT, type TEXT, startStation TEXT, endStation TEXT, distance INTEGER);')
print('CREATE TABLE ticket(province TEXT, city TEXT, area TEXT, ticketName TEXT, ticketPhone TEXT, ticketAddress TEXT);')
print('CREATE TABLE hotelCityId(flag TEXT, city TEXT, cityId TEXT);')
print('CREATE TABLE version(versionname TEXT, versioncode INTEGER);')
lines = {}
for r in rows('trains.tsv'):
	lines.setdefault(r[0], []).append(r)
for line, stops in lines.items():
	typ, fs, ts, u, prev = stops[0][1], stops[0][3], stops[-1][3], 0, stops[0][6]
	for _, _, no, st, day, a, d, dist in stops:
		u = u + (mins(a) - mins(prev)) % 1440  # running time, over midnight too
		p1 = '&'.join('-' if r is None else '%.1f' % (round(r * int(dist) * 2) / 2) for r in RATES[typ]) if int(dist) else ''
		print('INSERT INTO train VALUES(%s);' % ','.join(map(q, [line, typ, st, no, day, a, d, '%02d:%02d' % divmod(u, 60), dist, p1, '', '', '', fs, ts])))
		u, prev = u + (mins(d) - mins(a)) % 1440, d
	print('INSERT INTO trainList VALUES(%s);' % ','.join(map(q, [line, typ, fs, ts, stops[-1][7]])))
for r in rows('ticket_offices.tsv'):
	print('INSERT INTO ticket VALUES(%s);' % ','.join(map(q, r)))
for r in rows('hotel_cities.tsv'):
	print('INSERT INTO hotelCityId VALUES(%s);' % ','.join(map(q, r)))
print("INSERT INTO version VALUES('1.0',1);")
print('COMMIT;')
