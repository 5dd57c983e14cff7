-- The database and user the tests' config.yml names.
CREATE DATABASE IF NOT EXISTS alonsoleagues_test;
CREATE USER IF NOT EXISTS 'alonso'@'127.0.0.1' IDENTIFIED BY 'alonso';
CREATE USER IF NOT EXISTS 'alonso'@'localhost' IDENTIFIED BY 'alonso';
GRANT ALL ON alonsoleagues_test.* TO 'alonso'@'127.0.0.1';
GRANT ALL ON alonsoleagues_test.* TO 'alonso'@'localhost';
