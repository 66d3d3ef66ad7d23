CREATE TABLE tbl_favorites (biz_id INTEGER PRIMARY KEY, biz_short_name TEXT, biz_icon TEXT, biz_category_id INTEGER, biz_first_id TEXT, biz_mainmenu_view_type TEXT, biz_layout TEXT);
CREATE TABLE tbl_category (cat_id INTEGER PRIMARY KEY, cat_name_heb TEXT, cat_name_eng TEXT, cat_name_rus TEXT);
CREATE TABLE tbl_settings (USR_COUNTRY_ID TEXT, USR_STATE_ID TEXT, USR_DISTANCE_TYPE TEXT, USR_DISTANCE INTEGER);
INSERT INTO tbl_settings (USR_COUNTRY_ID, USR_STATE_ID, USR_DISTANCE_TYPE, USR_DISTANCE) VALUES ('0', '0', '0', 50);
