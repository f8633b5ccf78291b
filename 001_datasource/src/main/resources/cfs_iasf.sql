-- Base de datos del importador de servicios facturados (main.Main) sobre MariaDB.
-- Crea la base, el usuario de la aplicacion, las tablas, los procedimientos que llaman los DAO
-- y los datos de ejemplo (un proveedor, sus productos y los mails de sus sectores).
-- Carga: mariadb -u root < 001_datasource/src/main/resources/cfs_iasf.sql

DROP DATABASE IF EXISTS cfs;
CREATE DATABASE cfs CHARACTER SET utf8mb4;
USE cfs;

CREATE USER IF NOT EXISTS 'cfs_app'@'%';
ALTER USER 'cfs_app'@'%' IDENTIFIED BY 'cfs_clave';
GRANT SELECT, INSERT, UPDATE, DELETE, EXECUTE ON cfs.* TO 'cfs_app'@'%';

CREATE TABLE CFS_IASF_Proveedores (
    idProveedor   VARCHAR(20)  NOT NULL PRIMARY KEY,
    nombre        VARCHAR(100) NOT NULL
);

-- importa = 'N': el producto se informa pero no se importa.
CREATE TABLE CFS_IASF_Productos (
    idProveedor   VARCHAR(20)  NOT NULL,
    producto      VARCHAR(20)  NOT NULL,
    unidadVal     VARCHAR(10)  NOT NULL,
    sectorDefault VARCHAR(20)  NOT NULL,
    importa       CHAR(1)      NOT NULL DEFAULT 'S',
    PRIMARY KEY (idProveedor, producto)
);

CREATE TABLE CFS_IASF_MailsSector (
    sector        VARCHAR(20)  NOT NULL,
    mail          VARCHAR(100) NOT NULL,
    PRIMARY KEY (sector, mail)
);

CREATE TABLE CFS_IASF_Cabecera (
    nroLote       INT          NOT NULL AUTO_INCREMENT PRIMARY KEY,
    loteFact      INT          NOT NULL,
    usuario       VARCHAR(20)  NOT NULL,
    nombreArchivo VARCHAR(100) NOT NULL,
    idProveedor   VARCHAR(20)  NOT NULL,
    observaciones VARCHAR(255),
    usuarioDB     VARCHAR(50),
    fechaAlta     DATETIME     NOT NULL
);

CREATE TABLE CFS_IASF_Detalle (
    nroLote       INT            NOT NULL,
    nroOrden      INT            NOT NULL,
    periodoFact   VARCHAR(20)    NOT NULL,
    sector        VARCHAR(20)    NOT NULL,
    tipoComprb    VARCHAR(10),
    nroComprb     VARCHAR(30),
    remito        VARCHAR(30),
    producto      VARCHAR(20)    NOT NULL,
    cantidad      DECIMAL(15,4)  NOT NULL,
    unidadVal     VARCHAR(10),
    precioUnit    DECIMAL(15,4)  NOT NULL,
    precioTotal   DECIMAL(15,2)  NOT NULL,
    observaciones VARCHAR(255),
    usuarioDB     VARCHAR(50),
    PRIMARY KEY (nroLote, nroOrden),
    FOREIGN KEY (nroLote) REFERENCES CFS_IASF_Cabecera (nroLote)
);

CREATE TABLE CFS_IASF_Log (
    id            INT          NOT NULL AUTO_INCREMENT PRIMARY KEY,
    usuario       VARCHAR(50),
    evento        VARCHAR(20)  NOT NULL,
    datos         VARCHAR(500),
    fecha         DATETIME     NOT NULL
);

DELIMITER //

CREATE PROCEDURE sp_CFS_IASF_ValidacionesCabecera(
    IN p_proveedor VARCHAR(20), IN p_archivo VARCHAR(100),
    OUT p_codigo INT, OUT p_mensaje VARCHAR(255))
BEGIN
    SET p_codigo = 0, p_mensaje = '';
    IF NOT EXISTS (SELECT 1 FROM CFS_IASF_Proveedores WHERE idProveedor = p_proveedor) THEN
        SET p_codigo = 1, p_mensaje = CONCAT('Proveedor inexistente: ', IFNULL(p_proveedor, ''));
    ELSEIF EXISTS (SELECT 1 FROM CFS_IASF_Cabecera WHERE nombreArchivo = p_archivo) THEN
        SET p_codigo = 2, p_mensaje = CONCAT('Archivo ya importado: ', p_archivo);
    END IF;
END //

-- Codigo 0 y mensaje 'N': producto que no se importa. p_sector: sector por defecto del producto.
-- p_repetido: 'N' si el remito no se grabo antes para ese producto, si no 'S'.
CREATE PROCEDURE sp_CFS_IASF_ValidacionesDetalle(
    IN p_producto VARCHAR(20), IN p_proveedor VARCHAR(20), IN p_sector VARCHAR(20),
    IN p_periodo VARCHAR(20), IN p_tipoComprb VARCHAR(10), IN p_remito VARCHAR(30),
    IN p_unidad VARCHAR(10),
    OUT p_codigo INT, OUT p_mensaje VARCHAR(255), OUT p_sectorDefault VARCHAR(20),
    OUT p_repetido CHAR(1))
BEGIN
    DECLARE v_unidad VARCHAR(10);
    DECLARE v_importa CHAR(1);
    SET p_codigo = 0, p_mensaje = '', p_sectorDefault = NULL, p_repetido = 'N';
    SELECT unidadVal, sectorDefault, importa INTO v_unidad, p_sectorDefault, v_importa
      FROM CFS_IASF_Productos WHERE idProveedor = p_proveedor AND producto = p_producto;
    IF v_importa IS NULL THEN
        SET p_codigo = 1, p_mensaje = CONCAT(' | Producto ', IFNULL(p_producto, ''), ' inexistente para el proveedor');
    ELSEIF v_unidad <> IFNULL(p_unidad, '') THEN
        SET p_codigo = 2, p_mensaje = CONCAT(' | Unidad de valorizacion ', IFNULL(p_unidad, ''), ' no corresponde al producto');
    ELSEIF v_importa = 'N' THEN
        SET p_mensaje = 'N';
    END IF;
    IF EXISTS (SELECT 1 FROM CFS_IASF_Detalle d JOIN CFS_IASF_Cabecera c ON c.nroLote = d.nroLote
               WHERE c.idProveedor = p_proveedor AND d.producto = p_producto AND d.remito = p_remito) THEN
        SET p_repetido = 'S';
    END IF;
END //

CREATE PROCEDURE sp_CFS_IASF_GrabarCabecera(
    IN p_loteFact INT, IN p_usuario VARCHAR(20), IN p_archivo VARCHAR(100),
    IN p_proveedor VARCHAR(20), IN p_observaciones VARCHAR(255), IN p_usuarioDB VARCHAR(50),
    OUT p_nroLote INT, OUT p_codigo INT, OUT p_mensaje VARCHAR(255))
BEGIN
    INSERT INTO CFS_IASF_Cabecera (loteFact, usuario, nombreArchivo, idProveedor, observaciones, usuarioDB, fechaAlta)
    VALUES (p_loteFact, p_usuario, p_archivo, p_proveedor, p_observaciones, p_usuarioDB, NOW());
    SET p_nroLote = LAST_INSERT_ID(), p_codigo = 0, p_mensaje = 'OK';
END //

CREATE PROCEDURE sp_CFS_IASF_GrabarDetalle(
    IN p_nroLote INT, IN p_nroOrden INT, IN p_periodo VARCHAR(20), IN p_sector VARCHAR(20),
    IN p_tipoComprb VARCHAR(10), IN p_nroComprb VARCHAR(30), IN p_remito VARCHAR(30),
    IN p_producto VARCHAR(20), IN p_cantidad DECIMAL(15,4), IN p_unidad VARCHAR(10),
    IN p_precioUnit DECIMAL(15,4), IN p_precioTotal DECIMAL(15,2), IN p_observaciones VARCHAR(255),
    IN p_usuarioDB VARCHAR(50), OUT p_codigo INT, OUT p_mensaje VARCHAR(255))
BEGIN
    INSERT INTO CFS_IASF_Detalle (nroLote, nroOrden, periodoFact, sector, tipoComprb, nroComprb, remito,
        producto, cantidad, unidadVal, precioUnit, precioTotal, observaciones, usuarioDB)
    VALUES (p_nroLote, p_nroOrden, p_periodo, p_sector, p_tipoComprb, p_nroComprb, p_remito,
        p_producto, p_cantidad, p_unidad, p_precioUnit, p_precioTotal, p_observaciones, p_usuarioDB);
    SET p_codigo = 0, p_mensaje = 'OK';
END //

CREATE PROCEDURE sp_CFS_IASF_GrabarLog(
    IN p_usuario VARCHAR(50), IN p_evento VARCHAR(20), IN p_datos VARCHAR(500),
    OUT p_codigo INT, OUT p_mensaje VARCHAR(255))
BEGIN
    INSERT INTO CFS_IASF_Log (usuario, evento, datos, fecha) VALUES (p_usuario, p_evento, p_datos, NOW());
    SET p_codigo = 0, p_mensaje = 'OK';
END //

DELIMITER ;

INSERT INTO CFS_IASF_Proveedores (idProveedor, nombre) VALUES ('PROV01', 'Proveedor de ejemplo');
INSERT INTO CFS_IASF_Productos (idProveedor, producto, unidadVal, sectorDefault, importa) VALUES
    ('PROV01', 'PROD001', 'UN', 'SEC01', 'S'),
    ('PROV01', 'PROD002', 'KG', 'SEC02', 'S'),
    ('PROV01', 'PROD003', 'UN', 'SEC01', 'N');
INSERT INTO CFS_IASF_MailsSector (sector, mail) VALUES
    ('SEC01', 'sector01@cfs.local'),
    ('SEC02', 'sector02@cfs.local'),
    ('SEC02', 'jefe02@cfs.local');
