-- Run on the first start, when mysql/data/vrpt is missing.
CREATE DATABASE IF NOT EXISTS vrpt;
