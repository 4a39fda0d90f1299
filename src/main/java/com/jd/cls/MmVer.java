package com.jd.cls;

import java.io.Serializable;

public class MmVer implements Serializable {
}
