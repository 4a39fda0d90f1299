package com.jd.cls;

import java.io.Serializable;
import java.util.List;

public class MyTeam implements Serializable {
    public Team team;
    public List<TeamMember> members;

    public MyTeam(){
    }
}
