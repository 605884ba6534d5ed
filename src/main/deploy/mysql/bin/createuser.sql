-- The datasource user of mysql-ds.xml, with what the service does with it.
CREATE USER IF NOT EXISTS 'zycnm'@'localhost' IDENTIFIED BY 'zycnm';
GRANT CREATE, SHUTDOWN, CREATE USER ON *.* TO 'zycnm'@'localhost' WITH GRANT OPTION;
