CREATE TABLE IF NOT EXISTS notify_email (
    email_id BIGINT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS pricing_receiver (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    ddt_dept_id VARCHAR(64),
    ddt_user_id VARCHAR(64),
    ddt_email VARCHAR(128),
    oyo_email VARCHAR(128),
    personal_email VARCHAR(128),
    deleted INT NOT NULL DEFAULT 0,
    created_at DATETIME,
    updated_at DATETIME
);

CREATE TABLE IF NOT EXISTS email_receiver (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    email_id BIGINT NOT NULL,
    receiver_id BIGINT NOT NULL,
    deleted INT NOT NULL DEFAULT 0
);
