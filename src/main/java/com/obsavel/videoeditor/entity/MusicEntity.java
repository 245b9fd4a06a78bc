/*
 * Serializable plain holder for one music track's data, such as its file path, names, artist,
 * album and song ids, duration, play flag and file state, with no behavior of its own.
 */
package com.obsavel.videoeditor.entity;

import java.io.Serializable;

public class MusicEntity implements Serializable{
	
	public String path = null;
	public String name = null;
	public String time = null;
	
	public long last_time;
	public int duration;
	public boolean isplay;
	public boolean type;
    public long albumId;
    public long songId;
    public String musicTimeStamp;
    public String musicName;
    public String musicExpress;
    public String artist;
    public String albumArtist;
    public String express;
    public int fileState;
    public String musicUser;
  
}
