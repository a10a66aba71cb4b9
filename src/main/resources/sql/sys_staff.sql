-- Staff and their roles, as read by com.bellerex.auth.service.UserDetailService (MariaDB / MySQL).
-- password: MD5 hex of the plain password; deleted: 0 for an active staff member.
CREATE TABLE IF NOT EXISTS sys_staff (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    loginName VARCHAR(64) NOT NULL,
    password VARCHAR(32) NOT NULL,
    deleted INT NOT NULL DEFAULT 0,
    departmentid VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS sys_staffrole (
    staffId VARCHAR(32) NOT NULL,
    roleId VARCHAR(32) NOT NULL,
    PRIMARY KEY (staffId, roleId)
);
