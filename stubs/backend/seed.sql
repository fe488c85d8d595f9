-- The guide's main content database: served by the backend replacement and bundled as
-- src/main/assets/en/main.sqlite (sqlite3 src/main/assets/en/main.sqlite < stubs/backend/seed.sql).
CREATE TABLE main_menu (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, icon_url, title, type, url, buttons_order INTEGER, button_id INTEGER, updated BOOL);
INSERT INTO main_menu (icon_url, title, type, url, buttons_order, button_id, updated) VALUES
 ('', 'Sights', 'separator', '', 1, 1, 0),
 ('http://maps.appvendor.example/files/icon_museum.png', 'Museums', 'map', '1', 2, 2, 0),
 ('http://maps.appvendor.example/files/icon_food.png', 'Cafes and restaurants', 'map', '2', 3, 3, 0),
 ('', 'About the city', 'static', 'http://maps.appvendor.example/api/page/1', 4, 4, 0),
 ('', 'Routes', 'route', '', 5, 5, 0),
 ('', 'Shop', 'product', 'http://shop.deliveryvendor.example/api/json.php?option=get_products&app_id=1507', 6, 6, 0),
 ('', 'Flights', 'flights', '', 7, 7, 0);
CREATE TABLE left_menu (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, item_name, item_type, item_url, button_id INTEGER, button_index INTEGER);
INSERT INTO left_menu (item_name, item_type, item_url, button_id, button_index) VALUES
 ('Map', 'main', '', 1, 1),
 ('Menu', 'search', '', 2, 2),
 ('Favourites', 'favorites', '', 3, 3),
 ('My route', 'route', '', 4, 4),
 ('Offers', 'invitation', '', 5, 5),
 ('Museums', 'map', '1', 6, 6),
 ('Categories', 'categories_list', '', 7, 7),
 ('Directions', 'routing_from_easy_map', '', 8, 8),
 ('About the city', 'static', 'http://maps.appvendor.example/api/page/1', 9, 9),
 ('City website', 'webview', 'http://maps.appvendor.example/api/page/2', 10, 10),
 ('Picture of the day', 'picture', 'http://maps.appvendor.example/files/picture.png', 11, 11),
 ('Shop', 'product', 'http://shop.deliveryvendor.example/api/json.php?option=get_products&app_id=1507', 12, 12),
 ('Cart', 'busket', '', 13, 13),
 ('Flights', 'flights', '', 14, 14),
 ('Other cities', 'easy_apps_relations', '', 15, 15),
 ('Our apps', 'apps_relations', 'http://maps.appvendor.example/api/apps/1507', 16, 16),
 ('Add your company', 'add_company', '', 17, 17),
 ('Contact us', 'contact_us', 'guide@appvendor.example', 18, 18),
 ('Call us', 'call', '', 19, 19),
 ('Rate the app', 'review', '', 20, 20),
 ('Premium', 'premium_access', '', 21, 21),
 ('Settings', 'settings', '', 22, 22),
 ('My map', 'mymap', '', 23, 23),
 ('Edit my map', 'map_editable', '', 24, 24),
 ('Contacts', 'contact', 'http://maps.appvendor.example/api/contacts/1507', 25, 25),
 ('City guide for Paris', 'link_to_single_guide', 'com.beldario.appid1508', 26, 26),
 ('Tourist office', 'tel', '+70000000001', 27, 27),
 ('Write to the office', 'email', 'office@appvendor.example', 28, 28),
 ('Guide website', 'site', 'http://maps.appvendor.example/', 29, 29),
 ('News', 'link', 'http://maps.appvendor.example/news', 30, 30),
 ('Product of the week', 'product_page', 'http://shop.deliveryvendor.example/api/json.php?option=get_product&app_id=1507&id=1', 31, 31),
 ('Routing', 'routing', '', 32, 32),
 ('Home', 'main', '', 33, 33);
CREATE TABLE map_list (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, map_id INTEGER, map_name TEXT, map_icon TEXT, type_id INTEGER);
INSERT INTO map_list (map_id, map_name, map_icon, type_id) VALUES
 (1, 'Museums', '', 4),
 (2, 'Cafes and restaurants', '', 19),
 (3, 'Parks', '', 5);
CREATE TABLE markers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, icon_url, name, latitude, longitude, more_info_url, description, favorite, map_name, map_id, recommended, user_point, server_id, country, city, address, gallery, gallery_author, author, updated, tel, tel_ext, website, email, opening_hours, descriptionAuthor, descriptionUrl, ratingPlus, ratingMinus);
INSERT INTO markers (icon_url, name, latitude, longitude, more_info_url, description, favorite, map_name, map_id, recommended, user_point, server_id, country, city, address, gallery, gallery_author, author, updated, tel_ext, website, email, opening_hours, descriptionAuthor, descriptionUrl, ratingPlus, ratingMinus) VALUES
 ('', 'City Museum', '55.7520', '37.6175', 'http://maps.appvendor.example/api/point/101', 'The history of the city in twelve halls.', '0', 'Museums', '1', '1', '0', '101', 'Russia', 'Moscow', '1 Red Square', '', '', 'Guide team', '0', '+70000000101', 'http://museum.example', 'info@museum.example', '10:00-18:00', 'Guide team', '', '12', '1'),
 ('', 'Art Gallery', '55.7470', '37.6050', 'http://maps.appvendor.example/api/point/102', 'Paintings of the 19th century.', '0', 'Museums', '1', '0', '0', '102', 'Russia', 'Moscow', '10 Volkhonka', '', '', 'Guide team', '0', '', '', '', '11:00-20:00', '', '', '5', '0'),
 ('', 'River Cafe', '55.7490', '37.6250', 'http://maps.appvendor.example/api/point/201', 'Coffee on the embankment.', '0', 'Cafes and restaurants', '2', '0', '0', '201', 'Russia', 'Moscow', '3 Embankment', '', '', 'Guide team', '0', '+70000000201', '', '', '08:00-23:00', '', '', '3', '2'),
 ('', 'Old Tavern', '55.7560', '37.6210', 'http://maps.appvendor.example/api/point/202', 'Local dishes.', '0', 'Cafes and restaurants', '2', '1', '0', '202', 'Russia', 'Moscow', '7 Market Street', '', '', 'Guide team', '0', '', '', '', '12:00-24:00', '', '', '0', '0'),
 ('', 'Central Park', '55.7440', '37.6150', 'http://maps.appvendor.example/api/point/301', 'Green heart of the city.', '0', 'Parks', '3', '0', '0', '301', 'Russia', 'Moscow', 'Park Lane', '', '', 'Guide team', '0', '', '', '', '', '', '', '1', '0');
CREATE VIRTUAL TABLE markers_virtual USING fts4 (name NOT NULL, latitude FLOAT NOT NULL, longitude FLOAT NOT NULL, server_id INTEGER, tokenize=unicode61);
INSERT INTO markers_virtual (name, latitude, longitude, server_id) SELECT name, latitude, longitude, server_id FROM markers;
CREATE TABLE version (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, sqlite);
INSERT INTO version (sqlite) VALUES ('7');
CREATE TABLE orders (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, product_id INTEGER NOT NULL, icon_url NOT NULL, amount INTEGER, product_name, price, sent BOOL);
CREATE TABLE author (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, authorId, author, authorUrl, license);
INSERT INTO author (authorId, author, authorUrl, license) VALUES ('1', 'Guide team', 'http://maps.appvendor.example/', 'CC BY-SA 4.0');
CREATE TABLE addr_search (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, name, msa_address, latitude, longitude, server_id);
INSERT INTO addr_search (name, msa_address, latitude, longitude, server_id) VALUES
 ('', 'Red Square, 1', '55.7520', '37.6175', '901'),
 ('Market', 'Market Street, 7', '55.7560', '37.6210', '902'),
 ('', 'Volkhonka Street, 10', '55.7470', '37.6050', '903');
CREATE VIRTUAL TABLE addr_search_virtual USING fts4 (name, msa_address, latitude, longitude, server_id, tokenize=unicode61);
INSERT INTO addr_search_virtual (name, msa_address, latitude, longitude, server_id) SELECT name, msa_address, latitude, longitude, server_id FROM addr_search;
CREATE TABLE airport (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, name, code);
INSERT INTO airport (name, code) VALUES ('Moscow', 'MOW'), ('Saint Petersburg', 'LED'), ('Paris', 'PAR');
CREATE TABLE airport_name (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, code, name);
INSERT INTO airport_name (code, name) VALUES ('SVO', 'Sheremetyevo'), ('LED', 'Pulkovo'), ('CDG', 'Charles de Gaulle');
