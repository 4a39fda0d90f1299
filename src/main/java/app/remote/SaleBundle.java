package app.remote;

import java.io.Serializable;

/**
 * Java serialization also needs every field type to be Serializable. Otherwise serializing a
 * non-null field throws NotSerializableException.
 */
public class SaleBundle implements Serializable{
    public AlbumConfig code;

    public Name name;

    public Password password;

    public Sale superSale;

    public Sale subSale;

    public Mark mark;

    public Date2 createDate;

    public Date2 effectDate;
}
