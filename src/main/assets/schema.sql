CREATE TABLE tbl_favorites (biz_id INTEGER PRIMARY KEY, biz_short_name TEXT, biz_icon TEXT, biz_category_id INTEGER, biz_first_id TEXT, biz_mainmenu_view_type TEXT, biz_layout TEXT, biz_num_mod TEXT, biz_data TEXT);
CREATE TABLE tbl_biz_module (bm_biz_id INTEGER, bm_biz_mod_mod_id INTEGER, bm_biz_mod_mod_name TEXT);
CREATE TABLE tbl_mod_struct (ms_biz_id INTEGER, ms_mod_id INTEGER, ms_level_no INTEGER, ms_view_type TEXT);
CREATE TABLE tbl_category (cat_id INTEGER PRIMARY KEY, cat_name_heb TEXT, cat_name_eng TEXT, cat_name_rus TEXT);
CREATE TABLE tbl_settings (USR_COUNTRY_ID TEXT, USR_STATE_ID TEXT, USR_DISTANCE_TYPE TEXT, USR_DISTANCE INTEGER);
INSERT INTO tbl_settings (USR_COUNTRY_ID, USR_STATE_ID, USR_DISTANCE_TYPE, USR_DISTANCE) VALUES ('0', '0', '0', 50);
