-- Glossary data of the compliance report example: a due report, one whose query fails, a disabled one.
INSERT INTO BG_CUSTOM_TYPES VALUES (10, 'Compliance Reports', 20);
INSERT INTO BG_CATEGORIES VALUES (1, 20, 'Privacy');
INSERT INTO BG_CUSTOM_OBJECTS VALUES (101, 10, 1, 'Columns above threshold'), (102, 10, 1, 'Orphan terms'), (103, 10, 1, 'Stale owners');
INSERT INTO APP_PREFERENCES VALUES ('FROM_EMAIL', 'reports@example.com'), ('FROM_EMAIL_PASSWORD', 'not-used'),
  ('SMTP_HOST', 'localhost'), ('SMTP_HOST_PORT', '25');
CREATE TABLE PII_COLUMNS (TABLE_NAME VARCHAR(50), COLUMN_NAME VARCHAR(50), PII_SCORE INT);
INSERT INTO PII_COLUMNS VALUES ('CUSTOMER', 'EMAIL', 9), ('CUSTOMER', 'CITY', 2), ('ORDERS', 'CARD_NO', 8);
INSERT INTO ADS_KEY_VALUE VALUES
  (10, '101', 'Email recipients', 'owner@example.com;audit@example.com'), (10, '101', 'Threshold %', '5'),
  (10, '101', 'SQL Server Query', 'SELECT TABLE_NAME, COLUMN_NAME, PII_SCORE FROM PII_COLUMNS WHERE PII_SCORE &gt; Threshold'),
  (10, '101', 'Enable', '1'), (10, '101', 'Last Run Date', '01-01-2024'), (10, '101', 'Frequency', '7'),
  (10, '102', 'Email recipients', 'owner@example.com'), (10, '102', 'Threshold %', 'NA'),
  (10, '102', 'SQL Server Query', 'SELECT TERM_NAME FROM ORPHAN_TERMS'),
  (10, '102', 'Enable', '1'), (10, '102', 'Last Run Date', ''), (10, '102', 'Frequency', '1'),
  (10, '103', 'Email recipients', 'owner@example.com'), (10, '103', 'Threshold %', 'NA'),
  (10, '103', 'SQL Server Query', 'SELECT 1'), (10, '103', 'Enable', '0'), (10, '103', 'Last Run Date', ''), (10, '103', 'Frequency', '30');
