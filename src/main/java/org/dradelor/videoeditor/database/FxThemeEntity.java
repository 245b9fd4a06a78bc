/*
 * Builds a theme from a FxTitleEntity. It creates one FxPictureEntity per picture-sequence file,
 * each timed by the number in its file name, plus an optional particle group. themeInit then runs
 * renderPrepare on every picture.
 */
package org.dradelor.videoeditor.database;

import java.io.File;
import java.util.Vector;

public class FxThemeEntity {
	private FxParticleGroup  particleGroup = null;
	private float cycleTime = 0;
	private Vector<FxPictureEntity> pictures = new Vector<FxPictureEntity>();
	

	
	public Vector<FxPictureEntity> getPictures() {
		return pictures;
	}
	public FxThemeEntity(FxTitleEntity xmlFxTitle){
		loadTitleResources(xmlFxTitle);
	}
	public FxParticleGroup getParticleGroup() {
		return particleGroup;
	}

	public float getCycleTime() {
		
		// Assumes the spacing between the first two pictures applies to all of them; times 0.0 and
		// 0.5 with 4 pictures give 2.0. At least two pictures are required.
		cycleTime = (pictures.get(1).getTime() - pictures.get(0).getTime()) * pictures.size();
		return cycleTime;
	}
	public FxParticleGroup.Mode getParticleMode(){
		// particleGroup is null when the title names no particle.
		return particleGroup.getParticleMode();
	}
	
	public void setPictureEntity(Vector<FxPictureEntity> pictureEntities){
		pictures = pictureEntities;
	}
	public void setPictures(Vector<FxPictureEntity> pictureEntities) {
		this.pictures = pictureEntities;
	}
    /**
     * Appends to the existing pictures. It returns false and creates nothing when the title has no
     * picture sequence.
     */
    public boolean loadTitleResources(FxTitleEntity xmlFxTitle){
        
        String[] picSequences = xmlFxTitle.picSequence;
        if(picSequences!=null&&picSequences.length>0){
        for(String picSequence:picSequences){
            
            // The text before the last dot is the time, so "1.5.png" gives 1.5; a name without a
            // dot makes substring throw.
            float time = Float.valueOf(picSequence.substring(0, picSequence.lastIndexOf(".")));
            // The path is themeFilePath + foldSize + separator + file name.
            FxPictureEntity xmlPicture = new FxPictureEntity(xmlFxTitle.themeFilePath+xmlFxTitle.foldSize+File.separator+picSequence,time,picSequence);
            
            pictures.add(xmlPicture);
        }
        String particle=xmlFxTitle.particle;
        if(particle!=null&&!"".equals(particle)){
    	// setMoveFactorDirectionControl runs after produceParticles, so the title's value
    	// overrides the one read from the particle config.
    	particleGroup = new FxParticleGroup(xmlFxTitle.particle);
    	particleGroup.setParticleVS(xmlFxTitle.particleVS);
    	particleGroup.setParticleFS(xmlFxTitle.particleFS);
    	particleGroup.produceParticles(xmlFxTitle.particleConfigPath);
    	particleGroup.setMoveFactorDirectionControl(xmlFxTitle.moveFactorDirectionControl);
        }
        return true;
        }else{
            return false;
        }
    }
    
	/**
	 * The return value of each renderPrepare is ignored, so a picture that failed to load is not
	 * reported here.
	 */
	public void themeInit() {
	    
	        for(FxPictureEntity pictureEntity:pictures){
	            pictureEntity.renderPrepare();
	        }
	}
}
