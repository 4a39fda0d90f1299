package app.remote;

import com.jd.cls.MmVer;
import com.jd.cls.Product;
import com.jd.cls.Version;

import java.io.Serializable;

/**
 * Java serialization also needs every field type to be Serializable. Otherwise serializing a
 * non-null field throws NotSerializableException.
 */
public class SaleBundle implements Serializable{
    public Customer code;

    public Product name;

    public Version password;

    public LicenseInfo superSale;

    public LicenseInfo subSale;

    public MmVer mark;

    public OssInfo createDate;

    public OssInfo effectDate;
}
