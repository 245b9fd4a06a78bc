/*
 * Keeps the editor's rendering effects, 3D themes and their resource tables in static state.
 * getFxFilterByType turns an integer effect id into one lazily built effect, held in a static
 * field until releaseFxEnvironment drops it. U3dTheme objects loaded from folders are cached by
 * path in two maps, which the clear methods release. The size given to setScreenSize is read when
 * effects are built, when a theme aspect is snapped and when sound-effect scales are computed, so
 * it should be set first. Other methods parse theme-folder JSON into entities, build random
 * per-clip effect orders and map picker slots to ids, icons, strings and event names.
 */
package app.audiomix;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import entity.FxSoundEntity;
import entity.FxU3DEntity;
import entity.TextElement;
import entity.ThemeEntity;
import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FrameRenderer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxLoader;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.ShaderRegistry;
import app.media.BitmapUtils;
import app.media.FileUtils2;
import editor.render.MyView;
import app.theme.U3dTheme;
import util.FileUtil;
import app.util.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.FxTitleEntity.Filter;
import org.dradelor.videoeditor.database.FxTitleEntity.Move;
import org.dradelor.videoeditor.database.FxTitleEntity.Trans;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

import effect.StandardEmbossFilter;
import effect.XproIIFilter;
import effect.AmaroFilter;
import effect.NoneFilter;
import app.effect.XproVignetteFilter;
import app.effect.HistogramModeFilter;
import app.effect.SepiaFilter;
import app.effect.OldTvFilter;
import app.effect.PinkTintFilter;
import app.effect.ColorMatrixEffect;
import app.effect.OverlayBlendEffect;
import app.effect.BlackboardEffect;
import app.effect.RadialWipeEffect;
import app.effect.HsvTintFilter;
import app.effect.VintageToneFilter;
import app.effect.WipeTransitionFilter;
import app.effect.SierraVignetteFilter;
import app.effect.FadeThroughBlackFilter;
import app.effect.PencilSketchFilter;
import app.effect.FadeThroughWhiteFilter;
import app.effect.EmbossFilter;
import effect.ScreenOverlayFilter;
import app.effect.ParticleFilterBase;
import app.effect.WarmFilter;
import app.effect.SubtitleStyleFx;
import app.effect.HdrFilter;
import app.effect.TextOverlayFx;
import app.effect.HefeFilter;
import app.effect.SutroFilter;
import app.effect.HudsonFilter;
import app.effect.ThemeParticleFilter;
import app.effect.BlueOverlayFilter;
import app.effect.ToasterFilter;
import app.effect.LomoFilter;
import app.effect.ToneCurveFilter;
import effect.PolaroidFilter;
import app.effect.ValenciaFilter;
import app.effect.KelvinFilter;
import app.effect.VignetteFilter;
import app.effect.PolylineRenderer;
import app.effect.WaldenFilter;
import app.effect.GrayscaleFilter;
import app.effect.WatermarkFilter;
import app.effect.ThresholdFilter;
import app.effect.BrannanFilter;
import app.effect.RadialWipeFilter;
import app.effect.MaskWipeFilter;
import app.effect.DissolveMosaicEffect;
import app.effect.EarlyBirdEffect;
import app.effect.EmbossEffect;
import app.effect.SobelEdgeEffect;
import app.effect.GrayscaleEffect;
import app.effect.Map1977Filter;

public class FxManager {

	public enum FxSetMode {
		SET_ALL_AUTO_VALUES, SET_ALL_SELECT_VALUES,
		SET_ONE_SELECT_VALUES, SET_ALL_NULL
	}
	/**
	 * Picks the value pool in createRandomFxOrder: FX_AUTO draws filter slots 1 to 31, and TR_AUTO
	 * draws transition types from FxConfig.languageCount.
	 */
	public enum FxAutoType {
		FX_AUTO,TR_AUTO
	}
	
	/**
	 * Each field in these groups holds at most one effect instance. getFxFilterByType creates it
	 * on the first request for its id and returns it on every later request, so all callers share
	 * one object and any state set on it. releaseFxEnvironment sets them back to null.
	 */
	static XproVignetteFilter themeFxCache;
	static WaldenFilter titleFxCache;
	static LomoFilter uiFxCache;
	static ValenciaFilter boxFxCache;
	static AmaroFilter bearFxCache;
	static HudsonFilter pureFxCache;
	static BlackboardEffect babyFxCache;
	static SierraVignetteFilter birthdayFxCache;
	static BrannanFilter declareFxCache;
	static EarlyBirdEffect cinemaFxCache;
	static SutroFilter starrySkyFxCache;
	static ToasterFilter  loveDayFxCache;
	static HefeFilter natureFxCache;
	
	static PinkTintFilter sutroFilter;
	static WatermarkFilter toasterFilter;
	static BlueOverlayFilter hefeFilter;
	static SepiaFilter rise2Filter;
	static  EmbossFilter embossFilterFx;
	static ThresholdFilter brannanFilter;
	static HdrFilter lordKevinFilter;
	static OldTvFilter lookupFilter;
	static ParticleFilterBase paneFilter;
	
	/**
	 * Built through u3dFxFactory.loadFx from a raw resource rather than with a constructor, for
	 * ids 1001 to 1006.
	 */
	static PolylineRenderer georgiaLut;
	static PolylineRenderer retroLut;
	static PolylineRenderer sepiaLut;
	static PolylineRenderer sketchLut;
	static PolylineRenderer polaroidLut;
	
	static NoneFilter noneFx;
	static GrayscaleEffect grayscaleFx;
	static XproIIFilter fx3;
	static EmbossEffect embossFx;
	static TextOverlayFx textOverlayFx;
	static ParticleFilterBase fallbackFx;
	static SubtitleStyleFx subtitleStyleFx;
	static ScreenOverlayFilter polylineFx;
	static VintageToneFilter vintageToneFx;
	static PencilSketchFilter pencilSketchFx;
	static WarmFilter warmFx;
	static HsvTintFilter hsvTintFx;
	static ColorMatrixEffect colorMatrixFx; 
	static OverlayBlendEffect overlayBlendFx;
	static FadeThroughWhiteFilter fadeWhiteFx;
	static FadeThroughBlackFilter fadeBlackFx;
	static GrayscaleFilter grayscaleFilterFx;
	static PolaroidFilter fx15;
	static VignetteFilter vignetteFilterFx;
	static ToneCurveFilter toneCurveFx;
	static HistogramModeFilter histogramFx;
	static SobelEdgeEffect sobelFx;
	static ThemeParticleFilter themeParticleFx;
	static StandardEmbossFilter fx30;
	static KelvinFilter kelvinFx;
	static Map1977Filter map1977Fx;
	
	/**
	 * lookupLut serves id 1002 and billboardLut serves id 2002. shanbaiFxCache is returned for
	 * both 2003 and 2013, so those two ids share one instance.
	 */
	static PolylineRenderer lookupLut;
	static PolylineRenderer billboardLut;
	static MaskWipeFilter shanbaiFxCache;
	
	/**
	 * Transition resources for ids 2004 to 2011. shanbaiLut and shanbaiAltLut load the same raw
	 * resource, as do flashBlackLut and flashBlackAltLut, but each pair still yields two separate
	 * instances.
	 */
	static PolylineRenderer shanbaiLut;
	static PolylineRenderer shanbaiAltLut;
	static PolylineRenderer flashBlackLut;
	static PolylineRenderer slideLrLut;
	static PolylineRenderer zoomInLut;
	static PolylineRenderer flashBlackAltLut;
	static PolylineRenderer sliderLLut;
	static PolylineRenderer dissolveLut;
	
	/**
	 * Constructed transition effects for ids 2012, 2014, 2015 and 2001.
	 */
	static DissolveMosaicEffect vignetteFxCache;
	static RadialWipeFilter tiltFxCache;
	static RadialWipeEffect colorFxCache;
	static WipeTransitionFilter lomoFxCache;
	
	/**
	 * Keyed by folder path and filled by getU3dFx. On a hit the theme is re-aspected to the
	 * current screen rather than reloaded. A null value stays cached, so a failed load is not
	 * retried until clearU3dAspectCache runs.
	 */
	static HashMap<String,U3dTheme> u3dPathAspectCache;
	/**
	 * Shared by getSubtitleFx and getSubtitleFxAspect, so whichever runs first for a path decides
	 * how the theme was loaded and with which animate type. A key is mapped to null before its
	 * load starts; if the load throws, the null stays and later lookups return null without
	 * retrying.
	 */
	static HashMap<String,U3dTheme> subtitleFxAspectCache;
	
	/**
	 * Created on the first getFxFilterByType call, whatever the id. Only the raw-resource cases
	 * use it.
	 */
	static FxLoader u3dFxFactory;
	
	/**
	 * Written by setScreenSize, and also by getFxFilterByType, which copies MyView.outputWidth and
	 * outputHeight here when either value is below 1. With both at 0, the ratio in getU3dFx is
	 * NaN, every comparison fails, and the 16:9 aspect is chosen.
	 */
	public static int screenWidth, screenHeight;
	
	
	/**
	 * Returns null for a null, empty or nonexistent path. Unlike getSubtitleFxAspect, it loads
	 * through U3dTheme.load with no aspect and never adjusts the aspect of a cached theme.
	 * subtitleAnimateType only matters on the first load of a path.
	 */
	public static U3dTheme getSubtitleFx(String subtitleU3dPath, int subtitleAnimateType) {
		U3dTheme theme = null;
		if (subtitleU3dPath != null &&  subtitleU3dPath.length() > 0 && FileUtil.pathExists(subtitleU3dPath)) {
			if (subtitleFxAspectCache == null) {
				subtitleFxAspectCache = new HashMap<String, U3dTheme>();
			}
			if (subtitleFxAspectCache.containsKey(subtitleU3dPath)) {
				theme = subtitleFxAspectCache.get(subtitleU3dPath);
			} else {
				if (subtitleFxAspectCache != null) {
					// Placeholder so the key is present while loading; the next line but one
					// overwrites it with the loaded theme.
					subtitleFxAspectCache.put(subtitleU3dPath, null);
					theme = U3dTheme.load(subtitleU3dPath, subtitleAnimateType);
					subtitleFxAspectCache.put(subtitleU3dPath, theme);
				}
			}
		}
		return theme;
	}
	
	/**
	 * Returns null for a null, empty or nonexistent path. Otherwise it returns one shared theme
	 * per path, whose aspect is set to the current screen class on every call.
	 */
	public static U3dTheme getU3dFx(String u3dPath) {
		U3dTheme theme = null;
		if (u3dPath != null &&  u3dPath.length() > 0 && FileUtil.pathExists(u3dPath)){
			if (u3dPathAspectCache == null) {
				u3dPathAspectCache = new HashMap<String, U3dTheme>();
			}
			// snap the screen ratio to the nearest supported theme aspect
			float aspect = 1;
			// For 1080x1920, s is 0.5625, which is below 9/14 (about 0.643), so the aspect is
			// 9/16. 1440x1080 gives 1.333, which is above 10/9 and at most 14/9, so 4/3. 1920x1080
			// gives 1.778, which is above 14/9, so 16/9.
			float s =(float) screenWidth/ (float)screenHeight;
			if(s<9.0f/14.0f){
				 aspect = 9f/16f;
			}else if(s<9.0f/10.0f){
				 aspect = 3f/4f;
			}else if(s<=10.0f/9.0f){
				 aspect = 1f;
			}else if(s<=14.0f/9.0f){
				 aspect = 4f/3f;
			}else{
				 aspect = 16f/9f;
			}
			
			if(u3dPathAspectCache.containsKey(u3dPath)){
				theme = u3dPathAspectCache.get(u3dPath);
				if(theme!=null){
					// A theme loaded under another screen shape is reused and only rescaled, so a
					// change of screen ratio does not reload the folder.
					if(theme.getAspect() !=aspect){
						Logger.error("xxw", "xxw getFxFromU3dPath() aspect: "+aspect+" | " + theme.getAspect());
						theme.setAspect(aspect);
					}
				}
			}else{
				// The third argument is the animate type, fixed at 0 for this cache.
				theme = U3dTheme.loadWithAspect(u3dPath, aspect, 0);	
				if(u3dPathAspectCache!=null){
					u3dPathAspectCache.put(u3dPath, theme);
				}
			}
		}
		return theme;	
	}
	
	/**
	 * Performs a full reset. Effect instances are dropped first; then MediaPin, the shader
	 * registry and the frame renderer are cleared; finally every cached 3D theme in both maps is
	 * released. Afterwards each effect id and each 3D path is built or loaded again on its next
	 * request.
	 */
	public static  void initFxManager(){
		Logger.info("ClearVideoPath", "FxManager.init");
		releaseFxEnvironment();
		
		MediaPin.clear();
		ShaderRegistry.clearShaders();
		FrameRenderer.release();
		clearU3dAspectCache();
		clearU3dFxCache();
	}
	
	/**
	 * Only textOverlayFx, fallbackFx, subtitleStyleFx, themeParticleFx and paneFilter get
	 * release(); every other effect is just dropped. The theme caches and u3dFxFactory are left as they are.
	 */
	public static void releaseFxEnvironment() {
		Logger.info("FxManager", "FxManager.initEnvir~");
	
		// After this method every effect field is null, so the default branch of getFxFilterByType
		// also returns null until id 0 is requested again.
		noneFx = null;
		grayscaleFx = null;
		fx3 = null;
		embossFx = null;
		if(textOverlayFx!=null){
			textOverlayFx.release();
		}
		textOverlayFx = null;
		
		if(fallbackFx!=null){
			fallbackFx.release();
		}
		fallbackFx = null;
		
		if(subtitleStyleFx!=null){
			subtitleStyleFx.release();
		}
		subtitleStyleFx = null;
		
		polylineFx = null;
		if(themeParticleFx!=null) {
			themeParticleFx.release();
		}
		themeParticleFx = null;
		vintageToneFx =null;
		pencilSketchFx = null;
		warmFx =null;
		hsvTintFx =null;
		colorMatrixFx = null; 
		overlayBlendFx =null;
		fadeWhiteFx =null;
		
		fadeBlackFx=null;
		grayscaleFilterFx =null;
		fx15 =null;
		vignetteFilterFx =null;
		toneCurveFx =null;
		histogramFx =null;
		sobelFx= null;
		fx30 = null;
		kelvinFx = null;
		map1977Fx = null;
		sobelFx = null;
		
		sutroFilter = null;
		hefeFilter = null;
		rise2Filter = null;
		
		embossFilterFx = null;
		
		brannanFilter = null;
		lordKevinFilter =null;
		
		lookupFilter=null;
		if(paneFilter!=null){
			paneFilter.release();
		}
		paneFilter=null;
		
		themeFxCache = null;
		titleFxCache = null;
		uiFxCache = null;
		boxFxCache = null;
		bearFxCache = null;
		pureFxCache = null;
		babyFxCache = null;
		birthdayFxCache =null;
		declareFxCache = null;
		cinemaFxCache = null;
		starrySkyFxCache = null;
		loveDayFxCache = null;
		natureFxCache = null;
		toasterFilter= null;
		
		georgiaLut = null;
		retroLut = null;
		sepiaLut = null;
		sketchLut=null;
		polaroidLut=null;
		lookupLut=null;
		billboardLut=null;
		shanbaiLut=null;
		shanbaiAltLut=null;
		flashBlackLut=null;
		slideLrLut=null;
		zoomInLut=null;
		flashBlackAltLut=null;
		sliderLLut=null;
		dissolveLut=null;
		
		lomoFxCache = null;
		vignetteFxCache = null;
		shanbaiFxCache =null;
		tiltFxCache = null;
		colorFxCache =null;
		toasterFilter = null;
	}
	
	
	/**
	 * Stores the size and passes the same values to the static setScreenSize of
	 * ParticleFilterBase, SubtitleStyleFx and ScreenOverlayFilter. Instances already cached by
	 * getFxFilterByType are not rebuilt here. The next getU3dFx or getSubtitleFxAspect call snaps
	 * its aspect from the new ratio.
	 */
	public static void setScreenSize(int swidth,int sheight)
	{
		screenWidth =swidth;
		screenHeight =sheight;
		ParticleFilterBase.setScreenSize(swidth, sheight);
		SubtitleStyleFx.setScreenSize(screenWidth, screenHeight);
		ScreenOverlayFilter.setScreenSize(screenWidth, screenHeight);
	}
	
	/**
	 * Returns false when value occurs anywhere in array. start is not read, so unfilled slots are
	 * checked too. Those slots hold 0, which both callers reject before calling, so they never
	 * cause a false match.
	 */
	private static boolean notInArray(int start,int value,int[] array){
		for(int i=0;i<array.length;i++){
			if(value == array[i])
				return false;
		}
		return true;
	}
	
	/**
	 * Permutes only the first size entries in place and returns the same array; later entries keep
	 * their order. Each index i is swapped with a random index below size. The generator is seeded
	 * with the current millisecond, so two calls in the same millisecond apply the same swaps. A
	 * size larger than source.length throws ArrayIndexOutOfBoundsException, and a size of 0 leaves
	 * the array unchanged.
	 */
	private static int[] shuffleArray(int[] source , int size){
		if (null == source) {
			return null;
		}
		Random rand = new Random(TimeUtil.currentTimeMillis());
		for (int i = 0; i < size; i++) {
			int u = rand.nextInt(size);
			int trip = source[i];
			source[i] = source[u];
			source[u] = trip;
		}

		return source;
	}
	
	/**
	 * Releases each non-null theme in the subtitle cache, including themes filled by
	 * getSubtitleFxAspect, then empties the map. An exception from one release ends the loop
	 * early, but the map is still cleared, so the themes after it are dropped without release().
	 */
	public static void clearU3dFxCache()
	{
		if(subtitleFxAspectCache!=null){
			try {
				Set<Map.Entry<String, U3dTheme>> entries = subtitleFxAspectCache.entrySet();
				for(Map.Entry<String, U3dTheme> entry:entries)
				{
					if(entry!=null){
						U3dTheme theme= entry.getValue();
						if(theme!=null)
							theme.release();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			subtitleFxAspectCache.clear();
			System.gc();
		}
	}
	
	/**
	 * Removes one path from the subtitle cache and releases its theme. If the key maps to the null
	 * placeholder, the entry is still removed, and the release call throws a NullPointerException
	 * that the catch prints.
	 */
	public static void clearSubtitleFx(String subtitleU3dPath)
	{
		if(subtitleFxAspectCache!=null){
			try {
				if(subtitleFxAspectCache.containsKey(subtitleU3dPath)){
					U3dTheme theme = subtitleFxAspectCache.get(subtitleU3dPath);
					subtitleFxAspectCache.remove(subtitleU3dPath);
					theme.release();
					Logger.debug("xxw", "xxw clearSubtitleFxFromU3dPath :=== effectPath:"+subtitleU3dPath );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Follows the same pattern as clearU3dFxCache for the map filled by getU3dFx: it releases each
	 * non-null theme, then clears the map even if a release threw.
	 */
	public static void clearU3dAspectCache()
	{
		if(u3dPathAspectCache!=null){
			try {
				Set<Map.Entry<String, U3dTheme>> entries = u3dPathAspectCache.entrySet();
				for(Map.Entry<String, U3dTheme> entry:entries)
				{
					U3dTheme theme= entry.getValue();
					if(theme!=null)
						theme.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			u3dPathAspectCache.clear();
			System.gc();
		}
	}
	
	/**
	 * Builds the 32-entry filter picker list. Slot i goes through mapFxTypeToId to an effect id,
	 * then through getFxResourceValue for its icon (type 1) and string resource (type 2). Slot 0
	 * maps to -1, which the table treats as the none entry. For example, slot 1 becomes id 44 with
	 * fx_toaster and editor_fx_type_toaster. Every id reached from slots 1 to 31 has a table
	 * entry, so no name lookup falls back to resource 0.
	 */
	public static List<SimpleInf> getFxInfoList(Context context) {
		List<SimpleInf> FxInfo = null;
		
				int[] fxType = new int[32];
				int[] fxStrId = new int[32];
				for(int i=0;i<32;i++){
					int index=mapFxTypeToId(i);
					//在此处处理图标展示和图标名称
					fxType[i] = getFxIntValue(index, 1);
					fxStrId[i] = getFxIntValue(index, 2);
				}
				
				FxInfo = new ArrayList<SimpleInf>();

				for (int i = 0; i < 32; i++) {
					SimpleInf s = new SimpleInf();
					s.icon = fxType[i];
					s.name = context.getResources().getString(fxStrId[i]);
					FxInfo.add(s);
				}
		return FxInfo;
	}
	
	
	// builds a shuffled effect or transition value for every clip
	public static int[] createRandomFxOrder(int clipNumber,FxAutoType fxAutoType,boolean isOriginalRatio){
			int[] randomFxValues = new int[clipNumber];
			int totalValues = FxConfig.languageCount;
			
			// In TR_AUTO, zoomIn is the transition type to leave out. With isOriginalRatio it is
			// mapFxIdToEffect(2007), which is 19, and the pool shrinks by one; otherwise it is
			// 999, which no value reaches.
			int zoomIn;
			if(isOriginalRatio){
				totalValues = totalValues - 1;
				zoomIn = FxManager.mapFxIdToEffect(2007);
			}else{
				zoomIn = 999;
			}
			
			Random rand = new Random(TimeUtil.currentTimeMillis());
			int div;
			int sub;
			// FX_AUTO fills div full rounds of 1 to 31. For 40 clips, div is 1 and sub is 9: slots
			// 0 to 30 hold 1 to 31, and the last 9 slots are filled by the remainder loop.
			if(fxAutoType==FxAutoType.FX_AUTO){
				div = clipNumber / 31;
				sub = clipNumber % 31;
				for (int i = 0; i < div; i++) {
					for (int j = 0; j < 31; j++) {
						randomFxValues[i * 31 + j] = j + 1;
					}
				}
			}else if(fxAutoType==FxAutoType.TR_AUTO){
				// A TR_AUTO round holds totalValues values. Once count + 1 reaches zoomIn, the
				// value written is count + 2, so zoomIn itself is skipped. With totalValues 20 and
				// zoomIn 19, a round is 1 to 18, then 20 and 21. A totalValues of 0 makes this
				// division throw.
				div = clipNumber / totalValues;
				sub = clipNumber % totalValues;
				for (int i = 0; i < div; i++) {
					int count = 0;
					while (count < totalValues) {
						if (count + 1 < zoomIn) {
							randomFxValues[count + i * totalValues] = count + 1;
						} else {
							randomFxValues[count + i * totalValues] = count + 2;
						}
						count++;
					}
				}
			}else{
				// Any other type, or null, leaves div and sub at 0, so a zero-filled array of
				// clipNumber entries is returned.
				div = 0;
				sub = 0;
			}
			
			// The shuffle covers all full rounds together, so the same value can land in
			// neighbouring clips across a round boundary.
			if(fxAutoType==FxAutoType.FX_AUTO){
				randomFxValues = shuffleArray(randomFxValues, div * 31);
			}else if(fxAutoType==FxAutoType.TR_AUTO){
				randomFxValues = shuffleArray(randomFxValues, div * totalValues);
			}

			if (sub == 0) {
				return randomFxValues;
			}

			// The remainder gets sub distinct random values. FX_AUTO draws 0 to 30 and rejects 0,
			// so its remainder values lie in 1 to 30. TR_AUTO draws 0 to totalValues - 1, shifts
			// draws at or above zoomIn up by one, and rejects 0. In both modes sub never exceeds
			// the number of distinct candidates, so the loop ends.
			int[] themeFxValues = new int[sub];
			int randomMainValue = 0;
			int randIndex = 0;
			while (true) {
				if(fxAutoType==FxAutoType.FX_AUTO){
					randomMainValue = rand.nextInt(31);
				}else if(fxAutoType==FxAutoType.TR_AUTO){
					randomMainValue = rand.nextInt(totalValues);
					if(randomMainValue >= zoomIn)
						randomMainValue = randomMainValue +1;
				}
				if (randomMainValue == 0) {
					continue;
				}
				// A draw already taken is discarded and the loop draws again, keeping the
				// remainder free of duplicates.
				if (notInArray(1, randomMainValue, themeFxValues)) {
					themeFxValues[randIndex] = randomMainValue;
					randIndex++;
				}
				if (randIndex == sub) {
					for (int i = 0; i < sub; i++) {
						if(fxAutoType==FxAutoType.FX_AUTO){
							randomFxValues[div * 31 + i] = themeFxValues[i];
						}else if(fxAutoType==FxAutoType.TR_AUTO){
							randomFxValues[div * totalValues + i] = themeFxValues[i];
						}
					}

					for (int i = 0; i < randomFxValues.length; i++) {
						Logger.debug("getALLValuesAppear", "getALLValuesAppear"
								+ randomFxValues[i]);
					}
					return randomFxValues;
				}
			}
	}
	
	/**
	 * Returns number theme-transition values in 1 to supportThemeTrun. A supportThemeTrun of 0
	 * returns the single-element array {1}, whatever number is. For 7 clips and 3 transitions, div
	 * is 2 and sub is 1: the first six slots hold 1, 2, 3, 1, 2, 3 shuffled together, and the last
	 * slot holds 1 or 2, because the remainder draw is 0 to 2 with 0 rejected.
	 */
	public static int[] createThemeTransOrder(int number,int supportThemeTrun) {
		
		if (supportThemeTrun == 0)
			return new int[] { 1 };

		int[] fxValues = null;
			int[] randomFxValues = new int[number];
			int mTotalValues = 0;
			
			mTotalValues = supportThemeTrun;
			
			int div = number / mTotalValues;
			int sub = number % mTotalValues;
	
			for (int i = 0; i < div; i++) {
				int cnt = 0;
				while (cnt < mTotalValues) {

					// For supportThemeTrun up to 998 this test always holds and rand below never
					// reaches 999, so a round is simply 1 to supportThemeTrun.
					if (cnt + 1 < 999) {
						randomFxValues[cnt + i * mTotalValues] = cnt + 1;
					} else {
						randomFxValues[cnt + i * mTotalValues] = cnt + 1 + 1;
					}
					cnt++;
				}
			}

			int[] mShuffleArray = shuffleArray(randomFxValues, mTotalValues * div);

			if (sub == 0) {
				return mShuffleArray;
			}
			fxValues = new int[sub];

			int rand, randIndex = 0;
			Random random = new Random(TimeUtil.currentTimeMillis());
			
			while (true) {
				rand = random.nextInt(mTotalValues);
				if (rand >= 999) {
					rand = rand + 1;
				}
				if (rand == 0) {
					continue;
				}
				if (notInArray(1, rand, fxValues)) {

					fxValues[randIndex] = rand;
					randIndex++;
				}
				if (randIndex == sub) {
					for (int i = 0; i < sub; i++) {
						mShuffleArray[mTotalValues * div + i] = fxValues[i];
					}
				
					String fString = "";

					for (int i = 0; i < mShuffleArray.length; i++) {
						fString += mShuffleArray[i] + ",";
					}

					Logger.debug("getALLValuesAppear", "getALLValuesThemeTrans：" + fString);

					return mShuffleArray;
				}
			}
	}
	
	/**
	 * Returns the cached effect for fxEffectId and builds it on first use. Ids with no case, such
	 * as 46, fall to the default and return noneFx. noneFx is null until id 0 has been requested
	 * since the last release.
	 */
	public static BaseEffect getFxFilterByType(Context context,int fxEffectId){
		BaseEffect fx = noneFx;
		if(u3dFxFactory==null){
			u3dFxFactory = new FxLoader();
		}
		switch (fxEffectId) {
		case 0:
			if(noneFx==null)
				noneFx = new NoneFilter();
			fx = noneFx;
			break;
		case 1:
			if(embossFx==null)
				embossFx = new EmbossEffect();
			fx = embossFx;
			break;
		case 2:
			if(grayscaleFx==null)
				grayscaleFx = new GrayscaleEffect();
			fx = grayscaleFx;
			break;
		case 3:
			if(fx3==null)
				fx3 = new XproIIFilter();
			fx = fx3;
			break;
		// Ids 20, 5 and 48 return the same ParticleFilterBase instance, although mapFxIdToType
		// gives them node types 3, 4 and 5.
		case 20:
		case 5:
		case 48:
			if(fallbackFx==null){
				// Sized effects are built with screenWidth and screenHeight. When either is still
				// below 1, the MyView output size is first copied into both static fields, which
				// also changes what getU3dFx reads later.
				if(screenWidth<1 || screenHeight <1){
					screenWidth = MyView.outputWidth;
					screenHeight = MyView.outputHeight;
				}
				fallbackFx = new ParticleFilterBase(screenWidth,screenHeight);
			}
			fx = fallbackFx;
			break;
		case 4:
			if(textOverlayFx==null){
				if(screenWidth<1 || screenHeight <1){
					screenWidth = MyView.outputWidth;
					screenHeight = MyView.outputHeight;
				}
				textOverlayFx = new TextOverlayFx(screenWidth,screenHeight);
			}
			fx = textOverlayFx;
			break;
	
			
		case 6:
			if(vintageToneFx==null)
				
				vintageToneFx  = new VintageToneFilter();
			fx=vintageToneFx;
			break;
		case 7:
			if(pencilSketchFx==null)
				
				pencilSketchFx = new PencilSketchFilter();
			fx=pencilSketchFx;
			break;
		case 8:
			if (warmFx == null)
				warmFx = new WarmFilter();
			fx = warmFx;
			break;
		case 9:
			if (hsvTintFx == null)
				hsvTintFx = new HsvTintFilter();
			fx = hsvTintFx;
			break;
		case 10:
			if (colorMatrixFx == null)
				colorMatrixFx = new ColorMatrixEffect();
			fx = colorMatrixFx;
			break;
		case 11:
			if (overlayBlendFx == null)
				overlayBlendFx = new OverlayBlendEffect();
			fx = overlayBlendFx;
			break;
		case 12:
			if(fadeWhiteFx==null)
				fadeWhiteFx  = new FadeThroughWhiteFilter();
			fx = fadeWhiteFx;
			break;
		case 13:
			if(fadeBlackFx==null)
				fadeBlackFx = new FadeThroughBlackFilter();
			fx = fadeBlackFx;
			break;
		case 14:
			if(grayscaleFilterFx==null)
				grayscaleFilterFx = new GrayscaleFilter();
			fx = grayscaleFilterFx;
			break;
		case 15:
			if(fx15==null)
				fx15 = new PolaroidFilter();
			fx = fx15;
			break;
		case 16:
			if(vignetteFilterFx==null)
				vignetteFilterFx = new VignetteFilter();
			fx = vignetteFilterFx;
			break;
		case 17:
			if(toneCurveFx==null)
				
				toneCurveFx = new ToneCurveFilter();
			fx = toneCurveFx;
			
			break;
		case 18:
			if(histogramFx==null)
				histogramFx = new HistogramModeFilter();
			fx = histogramFx;
			break;
		case 19:
			if(sobelFx==null)
				
				sobelFx= new SobelEdgeEffect();
			fx = sobelFx;
			break;
		// Id 21 builds its own ParticleFilterBase, separate from the one shared by 20, 5 and 48.
		case 21:
			if(paneFilter==null)
			{
				if(screenWidth<1 || screenHeight <1){
					screenWidth = MyView.outputWidth;
					screenHeight = MyView.outputHeight;
				}
			paneFilter = new ParticleFilterBase(screenWidth,screenHeight);
			}
			fx = paneFilter;
			break;
		case 22:
			if(themeParticleFx==null)
			{
				if(screenWidth<1 || screenHeight <1){
					screenWidth = MyView.outputWidth;
					screenHeight = MyView.outputHeight;
				}
				themeParticleFx = new ThemeParticleFilter(screenWidth,screenHeight);
			}
			fx = themeParticleFx;
			break;
		case 23:
			if (sutroFilter == null)
				sutroFilter = new PinkTintFilter();
			fx = sutroFilter;
			break;
		case 24:
			if (hefeFilter == null)
				hefeFilter = new BlueOverlayFilter();
			fx = hefeFilter;
			break;
		case 25:
			if (rise2Filter == null)
				rise2Filter = new SepiaFilter();
			fx = rise2Filter;
			break;
		case 26:
			if (embossFilterFx == null)
			embossFilterFx = new EmbossFilter();
			
			fx = embossFilterFx;
			break;
		case 27:
			if (brannanFilter == null)
				brannanFilter = new ThresholdFilter();
			fx = brannanFilter;
			break;
		case 28:
			if (lordKevinFilter == null)
			lordKevinFilter = new HdrFilter();
			fx = lordKevinFilter;
			break;
		case 29:
			if (lookupFilter == null)
				lookupFilter = new OldTvFilter();
			fx = lookupFilter;
			break;
			
		case 30:
			if(fx30==null)
				fx30 = new StandardEmbossFilter();
			fx = fx30;
			break;
		case 31:
			if (kelvinFx == null)
				kelvinFx = new KelvinFilter();
			fx = kelvinFx;
			break;
		case 32:
			if (map1977Fx == null)
				map1977Fx = new Map1977Filter();
			fx = map1977Fx;
			break;
			
		case 33:
			if (themeFxCache == null)
				themeFxCache = new XproVignetteFilter();
			fx = themeFxCache;
			break;
		case 34:
			if (titleFxCache == null)
				titleFxCache = new WaldenFilter();
			fx = titleFxCache;
			break;
		case 35:
			if (uiFxCache == null)
				uiFxCache = new LomoFilter();
			fx = uiFxCache;
			break;
		case 36:
			if (boxFxCache == null)
				boxFxCache = new ValenciaFilter();
			fx = boxFxCache;
			break;
		case 37:
			if (bearFxCache == null)
				bearFxCache = new AmaroFilter();
			fx = bearFxCache;
			break;
		case 38:
			if (pureFxCache == null)
				pureFxCache = new HudsonFilter();
			fx = pureFxCache;
			break;
		case 39:
			if (babyFxCache == null)
				babyFxCache = new BlackboardEffect();
			fx = babyFxCache;
			break;
		case 40:
			if (birthdayFxCache == null)
				birthdayFxCache = new SierraVignetteFilter();
			fx = birthdayFxCache;
			break;

		case 41:
			if (declareFxCache == null)
				declareFxCache = new BrannanFilter();
			fx = declareFxCache;
			break;
		case 42:
			if (cinemaFxCache == null)
				cinemaFxCache = new EarlyBirdEffect();
			fx = cinemaFxCache;
			break;
		case 43:
			if (starrySkyFxCache == null)
				starrySkyFxCache = new SutroFilter();
			fx = starrySkyFxCache;
			break;
		case 44:
			if (loveDayFxCache == null)
				loveDayFxCache = new ToasterFilter();
			fx = loveDayFxCache;
			break;
		case 45:
			if (natureFxCache == null)
				natureFxCache = new HefeFilter();
			fx = natureFxCache;
			break;
		case 47:
			if(polylineFx==null)
			{
				if(screenWidth<1 || screenHeight <1){
					screenWidth = MyView.outputWidth;
					screenHeight = MyView.outputHeight;
				}
				polylineFx = new ScreenOverlayFilter(screenWidth,screenHeight);
			}
			fx = polylineFx;
			break;
			
		case 49:
			if (toasterFilter == null)
				toasterFilter = new WatermarkFilter();
			fx = toasterFilter;
			break;
		// context is read only in these raw-resource cases, where u3dFxFactory loads the effect
		// from res/raw.
		case 1001:
			if (georgiaLut == null)
				georgiaLut = u3dFxFactory
						.loadFx(context, R.raw.georgia);
			fx = georgiaLut;
			break;
		case 1002:
			if (lookupLut == null)
				lookupLut = u3dFxFactory
						.loadFx(context, R.raw.polaroid);
			fx = lookupLut;
			break;
		case 1003:
			if (retroLut == null)
				retroLut = u3dFxFactory
						.loadFx(context, R.raw.retro);
			fx = retroLut;
			break;
		case 1004:
			if (sepiaLut == null)
				sepiaLut = u3dFxFactory
						.loadFx(context, R.raw.sepia);
			fx = sepiaLut;
			break;
		case 1005:
			if (sketchLut == null)
				sketchLut = u3dFxFactory
						.loadFx(context, R.raw.sketch);
			fx = sketchLut;
			break;
		case 1006:
			if (polaroidLut == null)
				polaroidLut = u3dFxFactory
						.loadFx(context, R.raw.sahara);
			fx = polaroidLut;
			break;
		case 2001:
			if (lomoFxCache == null)
				lomoFxCache = new WipeTransitionFilter();
			fx = lomoFxCache;
			break;
		case 2002:
			if (billboardLut == null)
				billboardLut = u3dFxFactory
						.loadFx(context, R.raw.billboard);
			fx = billboardLut;
			break;
		case 2003:
			if (shanbaiFxCache == null)
				shanbaiFxCache = new MaskWipeFilter();
			fx = shanbaiFxCache;
			break;
			
		case 2004:
			if (shanbaiLut == null)
				shanbaiLut = u3dFxFactory
						.loadFx(context, R.raw.shanbai);
			fx = shanbaiLut;
			break;
		// Loads the same raw resource as 2004 into a separate field, so 2004 and 2005 get distinct
		// instances; 2008 and 2011 are paired the same way.
		case 2005:
			if (shanbaiAltLut == null)
				shanbaiAltLut = u3dFxFactory
						.loadFx(context, R.raw.shanbai);
			fx = shanbaiAltLut;
			break;
		case 2006:
			if (slideLrLut == null)
				slideLrLut = u3dFxFactory
						.loadFx(context, R.raw.slidelr);
			fx = slideLrLut;
			break;
		case 2007:
			if (zoomInLut == null)
				zoomInLut = u3dFxFactory
						.loadFx(context, R.raw.zoomin);
			fx = zoomInLut;
			break;
		case 2008:
			if (flashBlackLut == null)
				flashBlackLut = u3dFxFactory
						.loadFx(context, R.raw.flashblack);
			fx = flashBlackLut;
			break;
		case 2009:
			if (sliderLLut == null)
				sliderLLut = u3dFxFactory
						.loadFx(context, R.raw.sliderl);
			fx = sliderLLut;
			break;
		case 2010:
			if (dissolveLut == null)
				dissolveLut = u3dFxFactory.loadFx(context,
						R.raw.dissolve);
			fx = dissolveLut;
			break;
		case 2011:
			if (flashBlackAltLut == null)
				flashBlackAltLut = u3dFxFactory.loadFx(context,
						R.raw.flashblack);
			fx = flashBlackAltLut;
			break;
		case 2012:
			if (vignetteFxCache == null)
				vignetteFxCache = new DissolveMosaicEffect();
			fx = vignetteFxCache;
			break;
		// Returns the same MaskWipeFilter instance as id 2003.
		case 2013:
			if (shanbaiFxCache == null)
				shanbaiFxCache = new MaskWipeFilter();
			fx = shanbaiFxCache;
			break;
		case 2014:
			if (tiltFxCache == null)
				tiltFxCache =new RadialWipeFilter();
			fx = tiltFxCache;
			break;
		case 2015:
			if (colorFxCache == null)
				colorFxCache = new RadialWipeEffect();
			fx = colorFxCache;
			break;
		case 2016:
			if(subtitleStyleFx==null)
			{
				if(screenWidth<1 || screenHeight <1){
					screenWidth = MyView.outputWidth;
					screenHeight = MyView.outputHeight;
				}
				subtitleStyleFx = new SubtitleStyleFx(screenWidth,screenHeight);
			}
			fx= subtitleStyleFx;
			break;
		default:
			break;
		}
		return fx;
	}
	/**
	 * Reads sound.json from the effect folder, filling the size and timing fields of u3dFx and
	 * appending at most one FxSoundEntity. The file name is appended directly, so u3dFxPath must
	 * end with a separator. Any parse error, including a missing sounds array, is caught and
	 * printed. Fields set before the failure keep their new values, and no sound is added.
	 */
	public static void loadFxSoundInfo(Context context,FxU3DEntity u3dFx){
		try {
			String soundJsonPath = u3dFx.u3dFxPath+"sound.json";
			String jsonText = FileUtils2.readFileToString(soundJsonPath);
			if(jsonText!=null){
				JSONObject jsonObj = new JSONObject(jsonText);
				//读取FX字段
				u3dFx.duration = jsonObj.has("duration")?jsonObj.getInt("duration"):0;
				u3dFx.fxType = jsonObj.has("type")?(jsonObj.getInt("type")):1;
				// editorTime is given in milliseconds and stored in seconds. Missing keys fall
				// back to the defaults shown, so a missing height leaves fx_height and cellHeight
				// at 0.
				u3dFx.fxEditorTime = jsonObj.has("editorTime")?((float)jsonObj.getInt("editorTime"))/1000f:0;
				u3dFx.fxWidth = jsonObj.has("width")?((float)jsonObj.getDouble("width")):1;
				u3dFx.fxHeight = jsonObj.has("height")?((float)jsonObj.getDouble("height")):0;
				u3dFx.fxInitScale = jsonObj.has("scale")?((float)jsonObj.getDouble("scale")):1;
				u3dFx.fxInitGravity=jsonObj.has("gravity")?(jsonObj.getInt("gravity")):5;
				u3dFx.fxInitIsGravity=jsonObj.has("isGravity")?(jsonObj.getInt("isGravity")):1;
				
				//计算内在的缩放比例，要求所有U3D主题均提供特效宽度
				int tempScreenWidth = VideoEditorApplication.screenWidth;
				if(tempScreenWidth == 0) {
					tempScreenWidth = screenWidth;
				}
				// fxScale maps the effect's design width to the screen. With a screen width of
				// 1080, scale 1 and width 540, fxScale is 2, fx_width is 1080, and a height of 300
				// gives fx_height and cellHeight of 600. The application screen width is
				// preferred; this class's value is used only when it is 0.
				u3dFx.fxScale = ((float)tempScreenWidth*u3dFx.fxInitScale)/u3dFx.fxWidth;
				u3dFx.fx_width = Math.round(u3dFx.fxWidth * u3dFx.fxScale);
				u3dFx.fx_height = Math.round(u3dFx.fxHeight * u3dFx.fxScale);
				u3dFx.cellWidth = Math.round(u3dFx.fxWidth * u3dFx.fxScale);
				u3dFx.cellHeight = Math.round(u3dFx.fxHeight * u3dFx.fxScale);
				//读取声音列表
				JSONArray soundArray = jsonObj.getJSONArray("sounds");
				int soundCount = soundArray.length();
				if(soundCount>0){
					// Only the first entry of sounds is used. file, start, mode and volume are
					// required, and mode 1 means the sound loops.
					JSONObject soundTmpObj =  soundArray.getJSONObject(0);
					final FxSoundEntity u3DSoundEntity = new FxSoundEntity(); 
					u3DSoundEntity.path = u3dFx.u3dFxPath+soundTmpObj.getString("file");
					u3DSoundEntity.fxStartTime = soundTmpObj.getInt("start");
					u3DSoundEntity.isLoop = (soundTmpObj.getInt("mode")==1)?true:false;
					u3DSoundEntity.volume = soundTmpObj.getInt("volume");
					u3DSoundEntity.start_time =  soundTmpObj.has("start_time")?(soundTmpObj.getInt("start_time")):0;
					u3DSoundEntity.end_time = soundTmpObj.has("end_time")?(soundTmpObj.getInt("end_time")):0;
					// start_time, end_time and volume_fixed are optional. An end_time of 0 is
					// replaced below by the sound's own duration.
					u3DSoundEntity.volume_fixed = soundTmpObj.has("volume_fixed")?(soundTmpObj.getInt("volume_fixed")==1):false;
					u3DSoundEntity.fxDuration = u3dFx.duration;
					
					boolean isUseDuration = false;
					//如果end time为0，则以声音长度作为FX特效时长
					if(u3DSoundEntity.end_time==0){
						isUseDuration = true;
					}
					// The duration is first taken from MediaPlayer.create. If that throws,
					// including when create returns null, a MediaPlayer prepared with
					// setDataSource is tried instead.
					try {
						Logger.info("MediaPlayer", "get u3DSoundEntity.duration begin");
						MediaPlayer mMediaPlayer =MediaPlayer.create(context, Uri.parse(u3DSoundEntity.path));
						u3DSoundEntity.duration = mMediaPlayer.getDuration();
						mMediaPlayer.release();
						if(isUseDuration){
							u3DSoundEntity.end_time = u3DSoundEntity.duration;
						}
						Logger.info("MediaPlayer", "  u3DSoundEntity.duration = "+u3DSoundEntity.duration+" ms");
					} catch (Exception e) {
						e.printStackTrace();
						MediaPlayer mMediaPlayer  = null;
						try {
							mMediaPlayer  = new MediaPlayer();
							mMediaPlayer.setDataSource(u3DSoundEntity.path);
							mMediaPlayer.prepare();
							u3DSoundEntity.duration = mMediaPlayer.getDuration();
							mMediaPlayer.release();
							if(isUseDuration){
								u3DSoundEntity.end_time = u3DSoundEntity.duration;
							}
						} catch (Exception e2) {
							e2.printStackTrace();
							if(mMediaPlayer!=null){
								mMediaPlayer.release();
							}
						}
					}
					finally{
						// The finally block always starts a background thread that measures the
						// duration again with Tools.getAudioDuration, overwriting duration, and
						// end_time when it was 0. That thread may finish after this method returns
						// and after the entity is in u3dFxSoundArr, so both fields can change
						// later.
						final boolean useSoundDuration = isUseDuration;
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Logger.info("JNIMsg", "get u3DSoundEntity.duration begin");
									u3DSoundEntity.duration = Tools.getAudioDuration(u3DSoundEntity.path);
									Logger.info("JNIMsg", "  u3DSoundEntity.duration = "+u3DSoundEntity.duration+" ms");
									if(useSoundDuration){
										u3DSoundEntity.end_time = u3DSoundEntity.duration;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					
					// The toast may show the MediaPlayer value rather than the value set by the
					// background thread.
					if(Tools.isDebuggable(context)){
						ToastUtil.showText("FX Sound Duration: "+u3DSoundEntity.duration);
					}
					
					u3dFx.u3dFxSoundArr.add(u3DSoundEntity);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads config.json from the subtitle folder into textEntity, sets effectMode to 1, then
	 * renders the subtitle bitmap for a window textWindowWidth wide. Nothing happens for a null
	 * entity or an unreadable file. Parse errors are caught and printed, leaving the fields set so
	 * far in place.
	 */
	public static void loadSubtitleConfig(TextEntity textEntity, int textWindowWidth, int textWindowHeight) {
		if (textEntity == null) {
			return;
		}
		try {
			String configPath = textEntity.subtitleU3dPath + "config.json";
			String jsonText = FileUtils2.readFileToString(configPath);
			if (jsonText != null) {
				JSONObject jsonObj = new JSONObject(jsonText);
				// 读取FX字段
				textEntity.effectMode = 1;
				textEntity.subtitleDuration = jsonObj.has("duration") ? ((float) jsonObj.getInt("duration") / 1000f) : 0;
				textEntity.subtitleEditorTime = jsonObj.has("editorTime") ? ((float) jsonObj.getInt("editorTime") / 1000f) : 0;
				textEntity.subtitleWidth = jsonObj.has("width") ? ((float) jsonObj.getDouble("width")) : 0;
				textEntity.subtitleHeight = jsonObj.has("height") ? ((float) jsonObj.getDouble("height")) : 0;
				textEntity.subtitleTextWidth = jsonObj.has("textWidth") ? ((float) jsonObj.getDouble("textWidth")) : 0;
				textEntity.subtitleTextHeight = jsonObj.has("textHeight") ? ((float) jsonObj.getDouble("textHeight")) : 0;
				textEntity.subtitleInitScale = jsonObj.has("scale") ? ((float) jsonObj.getDouble("scale")) : 1;
				textEntity.subtitleInitGravity = jsonObj.has("gravity") ? (jsonObj.getInt("gravity")) : 5;
				textEntity.subtitleInitIsGravity = jsonObj.has("isGravity") ? (jsonObj.getInt("isGravity")) : 1;
				// textAlign is taken from the config only while the entity's value is 0, so an
				// alignment chosen earlier survives a reload; subtitleTextAlignInit records the
				// config value at that moment.
				if (textEntity.subtitleTextAlign == 0) {
					textEntity.subtitleTextAlign = jsonObj.has("textAlign") ? (jsonObj.getInt("textAlign")) : 2;
					textEntity.subtitleTextAlignInit = textEntity.subtitleTextAlign;
				}
				// 计算内在的缩放比例，要求所有U3D主题均提供特效宽度
				textEntity.subtitleScale = ((float) textWindowWidth * textEntity.subtitleInitScale) / textEntity.subtitleWidth;
				Logger.info("", "textEntity.subtitleScale1:" + textEntity.subtitleScale);
				// With a 720-wide window, scale 0.5 and width 600, subtitleScale is 0.6, and a
				// height of 200 gives text_height 120. A missing width stays 0, which makes the
				// scale infinite.
				textEntity.text_width = Math.round(textEntity.subtitleWidth * textEntity.subtitleScale);
				textEntity.text_height = Math.round(textEntity.subtitleHeight * textEntity.subtitleScale);
				textEntity.cellWidth = Math.round(textEntity.subtitleWidth * textEntity.subtitleScale);
				textEntity.cellHeight = Math.round(textEntity.subtitleHeight * textEntity.subtitleScale);
				BitmapUtils.renderSubtitleBitmap(textEntity, textWindowWidth);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a ThemeEntity for themeId. Id 1 is built in code without files. Other ids read
	 * config.json from the theme folder. Any exception in the parse block returns null, as does an
	 * unreadable file, so a missing required field yields null.
	 */
	public static ThemeEntity loadFxTheme(int themeId, int themeIndex, String editorMode, MediaDatabase mediaDatabase, Context context) {

		ThemeEntity themeInfo;

		// The built-in fade theme gets fixed music, clip durations of 2.4 and 1.4 seconds, and one
		// type-2 element.
		if (themeId == 1) {
			themeInfo = new ThemeEntity();
			themeInfo.fxThemeId = themeId;
			// moveType is 1 for square output and 2 otherwise.
			if (EditorActivity.outputWidth == EditorActivity.outputHeight) {//1:1
				themeInfo.moveType = 1;
			} else {
				themeInfo.moveType = 2;
			}
			themeInfo.fxThemeId = themeId;
			themeInfo.u3dThemePath = "";
			themeInfo.isTransRand = 0;
			themeInfo.backgroundColor = 3;
			themeInfo.musicConfig = "music_new_york_love.aac";
			themeInfo.clipDuration = new float[] { 2.4f, 1.4f };

			themeInfo.clipStartFlag = false;
			themeInfo.clipEndFlag = false;
			
			TextElement u3dTextElement = new TextElement();
			u3dTextElement.type = 2;
			u3dTextElement.duration = 1;
			u3dTextElement.u3dEffectId = themeId;
			u3dTextElement.u3dEffectPath = "";
			themeInfo.u3dThemeEffectArr.add(u3dTextElement);

			return themeInfo;
		}

		String u3dThemeFilePath;
		// A non-zero icon in the theme table means the table also supplies the folder at type
		// index 6. Ids with icon 0, such as 600002, 600003 and unknown ids, fall back to the theme
		// directory followed by the id and material/, which is the same form the table returns for
		// 60025.
		if (getFxIntValueOrDefault(themeId, 1) != 0) {
			u3dThemeFilePath = getFxResourceStringOrDefault(themeId, 6);
		} else {
			u3dThemeFilePath = FileManager.getThemeNewDir() + themeId + "material/";
		}

		if (u3dThemeFilePath == null) {
			return null;
		}
		JSONObject jsonObj = null;
		try {

			themeInfo = new ThemeEntity();
			themeInfo.fxThemeId = themeId;
			themeInfo.clipStartFlag = false;
			themeInfo.clipEndFlag = false;

			String jsonText = FileUtils2.readFileToString(u3dThemeFilePath + "config.json");
			if (jsonText != null) {
				jsonObj = new JSONObject(jsonText);
				JSONArray effectArray = jsonObj.getJSONArray("effectList");
				int effectCount = effectArray.length();

				JSONObject effectTmpObj;

				// Each effect entry needs type, duration, start_time, end_time and path. Times are
				// given in milliseconds and stored in seconds, so a duration of 1500 becomes 1.5.
				for (int j = 0; j < effectCount; j++) {
					effectTmpObj = effectArray.getJSONObject(j);
					TextElement u3dTextElement = new TextElement();
					u3dTextElement.type = effectTmpObj.getInt("type");

					u3dTextElement.duration = ((float) effectTmpObj.getInt("duration")) / 1000;

					u3dTextElement.gVideoStartTime = ((float) effectTmpObj.getInt("start_time")) / 1000;
					u3dTextElement.gVideoEndTime = ((float) effectTmpObj.getInt("end_time")) / 1000;
					u3dTextElement.u3dEffectId = themeId;
					String tmpFilePath = effectTmpObj.getString("path");
					// A path starting with / is resolved from the shared theme directory with the
					// slash dropped; any other path is relative to this theme's folder.
					if (true == tmpFilePath.startsWith("/")) {
						u3dTextElement.u3dEffectPath = FileManager.getThemeNewDir() + tmpFilePath.substring(1);
					} else {
						u3dTextElement.u3dEffectPath = u3dThemeFilePath + tmpFilePath;
					}
					
					// text_color is only read when text_wh_ratio is present. An unparsable color
					// is printed and ignored, leaving textColor unchanged.
					if (effectTmpObj.has("text_wh_ratio")) {
						if (effectTmpObj.has("text_color")) {
							try {
								u3dTextElement.textColor = Color.parseColor(effectTmpObj.getString("text_color"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						u3dTextElement.textWhRatio = (float)effectTmpObj.getDouble("text_wh_ratio");
					}
					if (effectTmpObj.has("is_append_clip")) {
						u3dTextElement.isAppendClip = effectTmpObj.getInt("is_append_clip") == 1;
					}
					if(effectTmpObj.has("is_water")){
						u3dTextElement.isWater = effectTmpObj.getInt("is_water") == 1; 
					}
					// Type 3 and type 4 effects mark the theme as having a start clip or an end
					// clip.
					if (u3dTextElement.type == 3) {
						themeInfo.clipStartFlag = true;
					}
					if (u3dTextElement.type == 4) {
						themeInfo.clipEndFlag = true;
					}
					themeInfo.u3dThemeEffectArr.add(u3dTextElement);

				}

				themeInfo.musicConfig = jsonObj.has("musicConfig") ? jsonObj.getString("musicConfig") : "";
				themeInfo.isTransRand = jsonObj.has("isTransRand") ? jsonObj.getInt("isTransRand") : 0;
				// Missing optional keys keep the ThemeEntity defaults.
				themeInfo.backgroundColor = jsonObj.has("backgroundColor") ? jsonObj.getInt("backgroundColor") : themeInfo.backgroundColor;
				themeInfo.moveType = jsonObj.has("moveType") ? jsonObj.getInt("moveType") : themeInfo.moveType;
				themeInfo.filterId = jsonObj.has("filterId") ? jsonObj.getInt("filterId") : themeInfo.filterId;
				
				
				if (jsonObj.has("clip_duration")) {
					try {
						JSONArray timeArray = jsonObj.getJSONArray("clip_duration");
						// Only the first two entries are used, converted to seconds. A shorter
						// array throws, the catch prints it, and clipDuration keeps its default.
						themeInfo.clipDuration = new float[] { ((float)timeArray.getInt(0))/1000, ((float)timeArray.getInt(1))/1000 };
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if (jsonObj.has("supportSizes")) {
					try {
						JSONArray supportSizes = jsonObj.getJSONArray("supportSizes");
						themeInfo.supportSize = new int[supportSizes.length()];
						for (int i = 0; i < supportSizes.length(); i++) {
							themeInfo.supportSize[i] = supportSizes.getInt(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				themeInfo.u3dThemePath = u3dThemeFilePath;
				// Music time stamps are filled only in the easy editor mode. A first project sound
				// that is not a theme sound and has a non-empty stamp list takes priority;
				// otherwise the config's musicTimeStamp is used. A list such as "0, 1500,3000"
				// becomes 0, 1500 and 3000 after trimming.
				if (true == "editor_mode_easy".equalsIgnoreCase(editorMode)) {
					if (null != mediaDatabase 
							&& null != mediaDatabase.getSoundList() 
							&& 0 < mediaDatabase.getSoundList().size()
							&& null != mediaDatabase.getSoundList().get(0) 
							&& false == mediaDatabase.getSoundList().get(0).isTheme
							&& null != mediaDatabase.getSoundList().get(0).musicTimeStamp 
							&& false == "".equals(mediaDatabase.getSoundList().get(0).musicTimeStamp)) {
						try {
							String[] TimeStampArr = mediaDatabase.getSoundList().get(0).musicTimeStamp.split(",");
							themeInfo.musicTimeStamp = new int[TimeStampArr.length];
							for (int i = 0; i < TimeStampArr.length; i++) {
								themeInfo.musicTimeStamp[i] = Integer.parseInt(TimeStampArr[i].trim());
							}
						} catch (Exception e) {
							// If the project list fails to parse, the config list is tried.
							// Without one, the partly filled array stays, with 0 in the slots
							// after the failure.
							e.printStackTrace();
							// fall back to the time stamps of the theme config
							if (true == jsonObj.has("musicTimeStamp")) {
								try {
									WindowHelper.reportEventWithValue(context, "DUMMY_THEME_CHOOSE", "" + themeId);
									String TimeStamp = jsonObj.has("musicTimeStamp") ? jsonObj.getString("musicTimeStamp") : "";
								
									if (false == "".equals(TimeStamp)) {
										String[] TimeStampArr = TimeStamp.split(",");
										themeInfo.musicTimeStamp = new int[TimeStampArr.length];
										for (int i = 0; i < TimeStampArr.length; i++) {
											themeInfo.musicTimeStamp[i] = Integer.parseInt(TimeStampArr[i].trim());
										}
									}
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}
					} else if (true == jsonObj.has("musicTimeStamp")) {
						try {
							WindowHelper.reportEventWithValue(context, "DUMMY_THEME_CHOOSE", themeId + "");
							String TimeStamp = jsonObj.has("musicTimeStamp") ? jsonObj.getString("musicTimeStamp") : "";
						
							if (false == "".equals(TimeStamp)) {
								String[] TimeStampArr = TimeStamp.split(",");
								themeInfo.musicTimeStamp = new int[TimeStampArr.length];
								for (int i = 0; i < TimeStampArr.length; i++) {
									themeInfo.musicTimeStamp[i] = Integer.parseInt(TimeStampArr[i].trim());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				return null;
			}

		} catch (Exception e) {
			
			e.printStackTrace();
			return null; 
		}
		return themeInfo;
	}

	/**
	 * Fills an FxTitleEntity for a theme id and stores themeIndex as index. With
	 * computePatamsFirst false, the shared instance from getFxTitleEntityInstance is reset and
	 * returned, so other holders of it see the change. With true, a new entity is made that copies
	 * only that instance's transition.
	 */
	public static FxTitleEntity createFxTitleEntity(int fxThemeId, int themeIndex, String defaultThemePath, boolean isFirstClipSquare, boolean computePatamsFirst, int outputWidth, int outputHeight) {
		FxTitleEntity themeEntity= null;
		if(!computePatamsFirst){
			themeEntity = FxTitleEntity.getFxTitleEntityInstance();
		}else{
			themeEntity =  new FxTitleEntity();
			themeEntity.setTrans(FxTitleEntity.getFxTitleEntityInstance().getTrans());
		}
		themeEntity.index =themeIndex;
		themeEntity.foldSize = 0;
		themeEntity.musicConfig = null;
		themeEntity.themeFilePath = null;
		themeEntity.particleVS = "";
		themeEntity.particleFS = "";
		themeEntity.particleConfigPath = "";
		themeEntity.fxThemeId = fxThemeId;
		// Id 1 needs no files; RANDOM move is used only when the first clip is square.
		if (fxThemeId == 1) {
			if (isFirstClipSquare)
				themeEntity.setMove(FxTitleEntity.Move.RANDOM);
			else
				themeEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);

			themeEntity.fxThemeId = 1;
			themeEntity.setTrans(FxTitleEntity.Trans.FADE);
			themeEntity.setFilter(Filter.NONE);
			themeEntity.musicConfig = "music_new_york_love.aac";
		} else if (fxThemeId != 0) {
			String configRootPath = FileManager.getThemeDir();
			String themeFilePath;
			themeEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
			themeEntity.setFilter(Filter.NONE);

			// Ids of 30000 and above read from defaultThemePath, and ids 2 to 10 use fixed folders
			// under the theme directory. Any other non-zero id is reset to 0, with move,
			// transition and filter set to NONE, and returned without reading files.
			if (fxThemeId >= 30000) {
				themeEntity.setTrans(Trans.SHANBAI);
				themeFilePath = defaultThemePath;
			} else {
				switch (fxThemeId) {
				case 2:
					themeFilePath = configRootPath + "strawberry/";// 草莓
					themeEntity.setTrans(Trans.SHANBAI);
					break;
				case 3:
					themeFilePath = configRootPath + "nature/";// 自然
					themeEntity.setTrans(Trans.SHANBAI);
					break;
				case 4:
					themeFilePath = configRootPath + "bearlove/";// 熊的爱情
					themeEntity.setTrans(Trans.SHANBAI);
					break;
				case 5:
					themeFilePath = configRootPath + "purelove/"; // 单纯的爱
					themeEntity.setTrans(Trans.SHANBAI);
					break;
				case 6:
					themeFilePath = configRootPath + "baby/"; // 宝贝
					themeEntity.setTrans(Trans.SHANBAI);
					break;
				case 7:
					themeFilePath = configRootPath + "birthday/"; // 生日
					themeEntity.setTrans(Trans.SHANBAI);
					break;
				case 8:
					themeFilePath = configRootPath + "declare/"; // 表白
					themeEntity.setTrans(Trans.SHANBAI);
					break;
				case 9:
					themeFilePath = configRootPath + "cinema/"; // 电影
					themeEntity.setTrans(Trans.SHANBAI);
					break;
				case 10:
					themeFilePath = configRootPath + "starrysky/"; // 星空
					themeEntity.setTrans(Trans.SHANBAI);
					break;
				default:

					themeEntity.fxThemeId = 0;
					themeEntity.setMove(FxTitleEntity.Move.NONE);
					themeEntity.setTrans(FxTitleEntity.Trans.NONE);
					themeEntity.setFilter(Filter.NONE);
					return themeEntity;

				}
			}

			try {
				String config = FileUtils2.readFileToString(themeFilePath + "config.json");
				if (config != null) {
					JSONObject jsonObj = new JSONObject(config);
					JSONArray sizefoldArray = jsonObj.getJSONArray("sizefold");
					String currentRacio = "";
					int fold_count = sizefoldArray.length();
					String[] fold = new String[fold_count];
					float[] foldArr = new float[sizefoldArray.length()];
					float originalRatio = 1.0f;
					
					// originalRatio stays 1 for a square first clip or for a zero output size.
					if(!isFirstClipSquare){
						if(outputWidth!=0&&outputHeight!=0){
							originalRatio = (float)outputWidth/(float)outputHeight;
						}
					}
					
					// sizefold entries are W:H strings and are expected in ascending ratio. An
					// exact match wins. Otherwise, the previous entry is taken once the ratio is
					// at or below the midpoint of the previous and current ratios. With 1:1, 4:3
					// and 16:9, 1280x720 equals 16/9 and picks 16, while a ratio of 0.8 is below
					// the first midpoint (about 1.167) and picks 1. foldSize is the W part of the
					// entry.
					for (int i = 0; i < fold_count; i++) {
						fold[i] = sizefoldArray.getString(i);
						foldArr[i] = Float.parseFloat(fold[i].substring(0, fold[i].indexOf(":"))) / Float.parseFloat(fold[i].substring(fold[i].indexOf(":") + 1, fold[i].length()));
						
						if(originalRatio == foldArr[i]){
							currentRacio = fold[i].substring(0, fold[i].indexOf(":"));
							themeEntity.foldSize = Integer.valueOf(currentRacio);
							
							break;
						} else if (i > 0 && originalRatio <= (foldArr[i-1] + foldArr[i])/2.0f) {
							// 当前视频编辑窗宽高比介于两者之间，则取i-1的模板
							currentRacio = fold[i-1].substring(0, fold[i-1].indexOf(":"));
							themeEntity.foldSize = Integer.valueOf(currentRacio);
							break;
						} 
					}

					// When no entry is chosen, for example a ratio above the last midpoint with no
					// exact match, foldSize stays 0. The code then looks for 16:9, and after it
					// for 1:1. If neither exists, the entity is returned with no themeFilePath or
					// picSequence set.
					if (themeEntity.foldSize == 0) {
						for (int i = fold_count - 1; i >= 0; i--) {
							fold[i] = sizefoldArray.getString(i);
							if ("16:9".equals(fold[i])) {
								currentRacio = fold[i].substring(0, fold[i].indexOf(":"));
								themeEntity.foldSize = Integer.valueOf(currentRacio);
								break;
							}
						}
						if (themeEntity.foldSize == 0) {
							for (int i = 0; i < fold_count; i++) {
								fold[i] = sizefoldArray.getString(i);
								if ("1:1".equals(fold[i])) {
									currentRacio = fold[i].substring(0, fold[i].indexOf(":"));
									themeEntity.foldSize = Integer.valueOf(currentRacio);
									break;
								}
							}
						}

						if (themeEntity.foldSize == 0) {
							return themeEntity;
						}
					}

					themeEntity.themeFilePath = themeFilePath;
					// The per-size block is keyed by the W part only, so 16:9 reads size16 and 4:3
					// reads size4.
					JSONObject foldTmp = jsonObj.getJSONObject("size" + currentRacio);
					JSONArray seqArray = foldTmp.getJSONArray("picSequence");
					String[] seqStr = new String[seqArray.length()];
					for (int j = 0; j < seqArray.length(); j++) {
						seqStr[j] = seqArray.getString(j);
					}
					themeEntity.picSequence = seqStr;
					themeEntity.musicConfig = jsonObj.getString("musicConfig");
					
					// trans, filter and move are matched by enum constant name. An unknown name is
					// printed and the current value is kept.
					if (jsonObj.has("trans") && false == "".equals(jsonObj.getString("trans"))) {
						try {
							themeEntity.setTrans(Enum.valueOf(Trans.class, jsonObj.getString("trans")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (jsonObj.has("filter") && false == "".equals(jsonObj.getString("filter"))) {
						try {
							themeEntity.setFilter(Enum.valueOf(Filter.class, jsonObj.getString("filter")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (jsonObj.has("move") && false == "".equals(jsonObj.getString("move"))) {
						try {
							themeEntity.setMove(Enum.valueOf(Move.class, jsonObj.getString("move")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					themeEntity.particle = jsonObj.has("particle") ? jsonObj.getString("particle") : "";
					if (false == "".equals(themeEntity.particle)) {
						themeEntity.particle = themeFilePath + themeEntity.particle;
						// All three particle paths are gated on particleV. If particleV exists but
						// particleF or particleConfig does not, getString throws, and the outer
						// catch leaves the entity as filled so far.
						themeEntity.particleVS = jsonObj.has("particleV") ? themeFilePath + jsonObj.getString("particleV") : "";
						themeEntity.particleFS = jsonObj.has("particleV") ? themeFilePath + jsonObj.getString("particleF") : "";
						themeEntity.particleConfigPath = jsonObj.has("particleV") ? themeFilePath + jsonObj.getString("particleConfig") : "";

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			themeEntity.setMove(FxTitleEntity.Move.NONE);
			themeEntity.setTrans(FxTitleEntity.Trans.NONE);
			themeEntity.setFilter(Filter.NONE);

		}
		return themeEntity;
	}
	
	/**
	 * Parses the theme-table value as an Integer. Unknown ids or type indexes give 0, while a type
	 * index whose value is text, such as 3, 4 or 6, throws NumberFormatException.
	 */
	public static Integer getFxIntValueOrDefault(int fxEffectId,int typeIndex){
		return Integer.valueOf(getFxResourceValueOrDefault(fxEffectId, typeIndex).toString());
	}
	
	/**
	 * Same conversion for the effect table; type indexes 3 and 4 hold event names and throw here.
	 */
	public static Integer getFxIntValue(int fxEffectId,int typeIndex){
		return Integer.valueOf(getFxResourceValue(fxEffectId, typeIndex).toString());
	}
	
	/**
	 * @param typeIndex 0: effect id, 1: icon, 2: name, 3: click event, 4: output event
	 */
	public static Object getFxResourceValue(int fxEffectId , int typeIndex) {
		// Unknown ids or type indexes return the string "0". Type index 0 holds the picker slot,
		// the reverse of mapFxTypeToId: id 6 returns 9, and mapFxTypeToId(9) returns 6. Ids -1 and
		// 0 share the none entry.
		Object restValue = "0";
		switch (fxEffectId) {
		case -1:
		case 0:
			switch (typeIndex) {
			case 0:
				restValue = 0;
				break;
			case 1:
				restValue = R.drawable.fx_none;
				break;
			case 2:
				restValue = R.string.editor_fx_type_none;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_NONE";
				break;
			case 4:
				restValue = "OUTPUT_FX_NONE";
				break;
			}
			break;

		case 6:
			switch (typeIndex) {
			case 0:
				restValue = 9;
				break;
			case 1:
				restValue = R.drawable.fx_sepia;
				break;
			case 2:
				restValue = R.string.editor_fx_type_sepia;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_SEPIA";
				break;
			case 4:
				restValue = "OUTPUT_FX_SEPIA";
				break;
			}
			break;

		case 7:
			switch (typeIndex) {
			case 0:
				restValue = 31;
				break;
			case 1:
				restValue = R.drawable.fx_sketch1;
				break;
			case 2:
				restValue = R.string.editor_fx_type_sketch;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_SKETCH_1";
				break;
			case 4:
				restValue = "OUTPUT_FX_SKETCH_1";
				break;
			}
			break;

		case 8:
			switch (typeIndex) {
			case 0:
				restValue = 7;
				break;
			case 1:
				restValue = R.drawable.fx_georgia;
				break;
			case 2:
				restValue = R.string.editor_fx_type_georgia;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_GEORGIA";
				break;
			case 4:
				restValue = "OUTPUT_FX_GEORGIA";
				break;
			}
			break;

		case 9:
			switch (typeIndex) {
			case 0:
				restValue = 24;
				break;
			case 1:
				restValue = R.drawable.fx_sahara;
				break;
			case 2:
				restValue = R.string.editor_fx_type_sahara;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_SAHARA";
				break;
			case 4:
				restValue = "OUTPUT_FX_SAHARA";
				break;
			}
			break;

		case 10:
			switch (typeIndex) {
			case 0:
				restValue = 15;
				break;
			case 1:
				restValue = R.drawable.fx_polaroid;
				break;
			case 2:
				restValue = R.string.editor_fx_type_polaroid;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_POLAROID";
				break;
			case 4:
				restValue = "OUTPUT_FX_POLAROID";
				break;
			}
			break;

		case 11:
			switch (typeIndex) {
			case 0:
				restValue = 26;
				break;
			case 1:
				restValue = R.drawable.fx_recho;
				break;
			case 2:
				restValue = R.string.editor_fx_type_recho;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_RECHO";
				break;
			case 4:
				restValue = "OUTPUT_FX_RECHO";
				break;
			}
			break;

		case 14:
			switch (typeIndex) {
			case 0:
				restValue = 18;
				break;
			case 1:
				restValue = R.drawable.fx_monochrome;
				break;
			case 2:
				restValue = R.string.editor_fx_type_monochrome;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_MONOCHROME";
				break;
			case 4:
				restValue = "OUTPUT_FX_MONOCHROME";
				break;
			}
			break;

		case 15:
			switch (typeIndex) {
			case 0:
				restValue = 29;
				break;
			case 1:
				restValue = R.drawable.fx_lookup;
				break;
			case 2:
				restValue = R.string.editor_fx_type_lookup;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_LOOKUP";
				break;
			case 4:
				restValue = "OUTPUT_FX_LOOKUP";
				break;
			}
			break;

		case 16:
			switch (typeIndex) {
			case 0:
				restValue = 28;
				break;
			case 1:
				restValue = R.drawable.fx_vignette;
				break;
			case 2:
				restValue = R.string.editor_fx_type_vignette;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_VIGNETTE";
				break;
			case 4:
				restValue = "OUTPUT_FX_VIGNETTE";
				break;
			}
			break;

		case 17:
			switch (typeIndex) {
			case 0:
				restValue = 5;
				break;
			case 1:
				restValue = R.drawable.fx_tonecurve;
				break;
			case 2:
				restValue = R.string.editor_fx_type_tonecurve;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_TONECURVE";
				break;
			case 4:
				restValue = "OUTPUT_FX_TONECURVE";
				break;
			}
			break;

		case 23:
			switch (typeIndex) {
			case 0:
				restValue = 12;
				break;
			case 1:
				restValue = R.drawable.fx_pink;
				break;
			case 2:
				restValue = R.string.editor_fx_type_pink;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_PINK";
				break;
			case 4:
				restValue = "OUTPUT_FX_PINK";
				break;
			}
			break;

		case 24:
			switch (typeIndex) {
			case 0:
				restValue = 4;
				break;
			case 1:
				restValue = R.drawable.fx_japanstyle;
				break;
			case 2:
				restValue = R.string.editor_fx_type_japanstyle;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_JAPANSTYLE";
				break;
			case 4:
				restValue = "OUTPUT_FX_JAPANSTYLE";
				break;
			}
			break;

		case 25:
			switch (typeIndex) {
			case 0:
				restValue = 20;
				break;
			case 1:
				restValue = R.drawable.fx_oldphoto;
				break;
			case 2:
				restValue = R.string.editor_fx_type_oldphoto;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_OLDPHOTO";
				break;
			case 4:
				restValue = "OUTPUT_FX_OLDPHOTO";
				break;
			}
			break;

		case 26:
			switch (typeIndex) {
			case 0:
				restValue = 30;
				break;
			case 1:
				restValue = R.drawable.fx_standardemboss;
				break;
			case 2:
				restValue = R.string.editor_fx_type_standardemboss;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_STANDARDEMBOSS";
				break;
			case 4:
				restValue = "OUTPUT_FX_STANDARDEMBOSS";
				break;
			}
			break;

		case 28:
			switch (typeIndex) {
			case 0:
				restValue = 27;
				break;
			case 1:
				restValue = R.drawable.fx_hdr;
				break;
			case 2:
				restValue = R.string.editor_fx_type_hdr;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_HDR";
				break;
			case 4:
				restValue = "OUTPUT_FX_HDR";
				break;
			}
			break;

		case 30:
			switch (typeIndex) {
			case 0:
				restValue = 19;
				break;
			case 1:
				restValue = R.drawable.fx_nashville;
				break;
			case 2:
				restValue = R.string.editor_fx_type_nashville;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_NASHVILLE";
				break;
			case 4:
				restValue = "OUTPUT_FX_NASHVILLE";
				break;
			}
			break;

		case 31:
			switch (typeIndex) {
			case 0:
				restValue = 11;
				break;
			case 1:
				restValue = R.drawable.fx_lordkevin;
				break;
			case 2:
				restValue = R.string.editor_fx_type_lordkevin;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_LORDKEVIN";
				break;
			case 4:
				restValue = "OUTPUT_FX_LORDKEVIN";
				break;
			}
			break;

		case 32:
			switch (typeIndex) {
			case 0:
				restValue = 16;
				break;
			case 1:
				restValue = R.drawable.fx_1977;
				break;
			case 2:
				restValue = R.string.editor_fx_type_1977;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_1977";
				break;
			case 4:
				restValue = "OUTPUT_FX_1977";
				break;
			}
			break;

		case 33:
			switch (typeIndex) {
			case 0:
				restValue = 3;
				break;
			case 1:
				restValue = R.drawable.fx_xproii;
				break;
			case 2:
				restValue = R.string.editor_fx_type_xproii;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_XPROII";
				break;
			case 4:
				restValue = "OUTPUT_FX_XPROII";
				break;
			}
			break;

		case 34:
			switch (typeIndex) {
			case 0:
				restValue = 13;
				break;
			case 1:
				restValue = R.drawable.fx_walden;
				break;
			case 2:
				restValue = R.string.editor_fx_type_walden;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_WALDEN";
				break;
			case 4:
				restValue = "OUTPUT_FX_WALDEN";
				break;
			}
			break;

		case 35:
			switch (typeIndex) {
			case 0:
				restValue = 14;
				break;
			case 1:
				restValue = R.drawable.fx_lomo;
				break;
			case 2:
				restValue = R.string.editor_fx_type_lomo;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_LOMO";
				break;
			case 4:
				restValue = "OUTPUT_FX_LOMO";
				break;
			}
			break;

		case 36:
			switch (typeIndex) {
			case 0:
				restValue = 10;
				break;
			case 1:
				restValue = R.drawable.fx_valencia;
				break;
			case 2:
				restValue = R.string.editor_fx_type_valencia;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_VALENCIA";
				break;
			case 4:
				restValue = "OUTPUT_FX_VALENCIA";
				break;
			}
			break;

		case 37:
			switch (typeIndex) {
			case 0:
				restValue = 22;
				break;
			case 1:
				restValue = R.drawable.fx_amaro;
				break;
			case 2:
				restValue = R.string.editor_fx_type_amaro;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_AMARO";
				break;
			case 4:
				restValue = "OUTPUT_FX_AMARO";
				break;
			}
			break;

		case 38:
			switch (typeIndex) {
			case 0:
				restValue = 17;
				break;
			case 1:
				restValue = R.drawable.fx_hudson;
				break;
			case 2:
				restValue = R.string.editor_fx_type_hudson;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_HUDSON";
				break;
			case 4:
				restValue = "OUTPUT_FX_HUDSON";
				break;
			}
			break;

		case 39:
			switch (typeIndex) {
			case 0:
				restValue = 21;
				break;
			case 1:
				restValue = R.drawable.fx_rise;
				break;
			case 2:
				restValue = R.string.editor_fx_type_rise;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_RISE";
				break;
			case 4:
				restValue = "OUTPUT_FX_RISE";
				break;
			}
			break;

		case 40:
			switch (typeIndex) {
			case 0:
				restValue = 8;
				break;
			case 1:
				restValue = R.drawable.fx_sierra;
				break;
			case 2:
				restValue = R.string.editor_fx_type_sierra;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_SIERRA";
				break;
			case 4:
				restValue = "OUTPUT_FX_SIERRA";
				break;
			}
			break;

		case 41:
			switch (typeIndex) {
			case 0:
				restValue = 6;
				break;
			case 1:
				restValue = R.drawable.fx_brannan;
				break;
			case 2:
				restValue = R.string.editor_fx_type_brannan;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_BRANNAN";
				break;
			case 4:
				restValue = "OUTPUT_FX_BRANNAN";
				break;
			}
			break;

		case 42:
			switch (typeIndex) {
			case 0:
				restValue = 2;
				break;
			case 1:
				restValue = R.drawable.fx_earlybird;
				break;
			case 2:
				restValue = R.string.editor_fx_type_earlybird;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_EARLYBIRD";
				break;
			case 4:
				restValue = "OUTPUT_FX_EARLYBIRD";
				break;
			}
			break;

		case 43:
			switch (typeIndex) {
			case 0:
				restValue = 23;
				break;
			case 1:
				restValue = R.drawable.fx_sutro;
				break;
			case 2:
				restValue = R.string.editor_fx_type_sutro;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_SUTRO";
				break;
			case 4:
				restValue = "OUTPUT_FX_SUTRO";
				break;
			}
			break;

		case 44:
			switch (typeIndex) {
			case 0:
				restValue = 1;
				break;
			case 1:
				restValue = R.drawable.fx_toaster;
				break;
			case 2:
				restValue = R.string.editor_fx_type_toaster;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_TOASTER";
				break;
			case 4:
				restValue = "OUTPUT_FX_TOASTER";
				break;
			}
			break;

		case 45:
			switch (typeIndex) {
			case 0:
				restValue = 25;
				break;
			case 1:
				restValue = R.drawable.fx_hefe;
				break;
			case 2:
				restValue = R.string.editor_fx_type_hefe;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_FX_HEFE";
				break;
			case 4:
				restValue = "OUTPUT_FX_HEFE";
				break;
			}
			break;

		default:
			break;
		}
		return restValue;
	}
	
	/**
	 * @param typeIndex 0: theme id, 1: icon, 2: name, 3: click event, 4: output event, 6: material folder
	 */
	public static Object getFxResourceValueOrDefault(int fxThemeId, int typeIndex) {
		// Unknown ids or type indexes return "0". The folder at type index 6 is built only for
		// 60011, 60012, 60025 and 60026; ids -1, 0, 1, 600002 and 600003 return an empty string.
		// 600002 and 600003 have icon 0, which makes loadFxTheme use its fallback folder.
		Object restValue = "0";
		switch(fxThemeId){
		
		case -1:
		case 0:
			switch(typeIndex){
			case 0:
				restValue = 1;
				break;
			case 1:
				restValue = R.drawable.ic_theme_none;
				break;
			case 2:
				restValue = R.string.editor_fx_type_none;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_3DTHEME_NONE";
				break;
			case 4:
				restValue = "OUTPUT_3DTHEME_NONE";
				break;
			case 5:
			case 8:
				restValue = 0;
				break;
			case 6:
				restValue = "";
				break;
			}
			break;
			
		case 1:
			switch(typeIndex){
			case 0:
				restValue = 1;
				break;
			case 1:
				restValue = R.drawable.theme_fade;
				break;
			case 2:
				restValue = R.string.editor_theme_type_fade;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_THEME_FADE";
				break;
			case 4:
				restValue = "OUTPUT_THEME_FADE";
				break;
			case 5:
			case 8:
				restValue = 0;
				break;
			case 6:
				restValue = "";
				break;
			}
			break;
					
		case 60011:
			switch(typeIndex){
			case 0:
				restValue = 3;
				break;
			case 1:
				restValue = R.drawable.theme_3d_elegant;
				break;
			case 2:
				restValue = R.string.editor_theme_3d_type_elegant;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_3DTHEME_ELEGANT";
				break;
			case 4:
				restValue = "OUTPUT_3DTHEME_ELEGANT";
				break;
			case 5:
			case 7:
			case 8:
				restValue = 0;
				break;
			case 6:
				restValue = FileManager.getThemeNewDir()+fxThemeId+"material/";
				break;
			}
			break;
		
		case 60012:
			switch(typeIndex){
			case 0:
				restValue = 2;
				break;
			case 1:
				restValue = R.drawable.theme_3d_fluctuate;
				break;
			case 2:
				restValue = R.string.editor_theme_3d_type_fluctuate;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_3DTHEME_FLUCTUATE";
				break;
			case 4:
				restValue = "OUTPUT_3DTHEME_FLUCTUATE";
				break;
			case 5:
				restValue = 1;
				break;
			case 6:
				restValue = FileManager.getThemeNewDir()+fxThemeId+"material/";
				break;
			case 7:
			case 8:
				restValue = 0;
				break;
			}
			break;
			
		case 60025:
			switch(typeIndex){
			case 0:
				restValue = 4;
				break;
			case 1:
				restValue = R.drawable.theme_3d_years;
				break;
			case 2:
				restValue = R.string.editor_theme_3d_type_years;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_3DTHEME_YEARS";
				break;
			case 4:
				restValue = "OUTPUT_3DTHEME_YEARS";
				break;
			case 5:
				restValue = 1;
				break;
			case 6:
				restValue = FileManager.getThemeNewDir()+fxThemeId+"material/";
				break;
			case 7:
				restValue = 700488;
				break;
			case 8:
				restValue = 0;
				break;
			}
			break;

		case 60026:
			switch(typeIndex){
			case 0:
				restValue = 5;
				break;
			case 1:
				restValue = R.drawable.theme_3d_loveday;
				break;
			case 2:
				restValue = R.string.editor_theme_3d_type_loveday;
				break;
			case 3:
				restValue = "CLICK_EDITOR_SCREEN_3DTHEME_LOVEDAY";
				break;
			case 4:
				restValue = "OUTPUT_3DTHEME_LOVEDAY";
				break;
			case 5:
				restValue = 1;
				break;
			case 6:
				restValue = FileManager.getThemeNewDir()+fxThemeId+"material/";
				break;
			case 7:
				restValue = 700499;
				break;
			case 8:
				restValue = 0;
				break;
			}
			break;

		case 600002:
			switch(typeIndex){
			case 0:
				restValue = 1;
				break;
			case 1:
			case 5:
			case 8:
				restValue = 0;
				break;
			case 2:
				restValue = R.string.editor_mode_easy_theme_inside_position_600002;
				break;
			case 3:
			case 4:
				restValue = "Seductive";
				break;
			case 6:
				restValue = "";
				break;
			}
			break;
			
		case 600003:
			switch(typeIndex){
			case 0:
				restValue = 1;
				break;
			case 1:
			case 5:
			case 8:
				restValue = 0;
				break;
			case 2:
				restValue = R.string.editor_mode_easy_theme_inside_position_600003;
				break;
			case 3:
			case 4:
				restValue = "Seductive";
				break;
			case 6:
				restValue = "";
				break;
			}
			break;

		}
		
		return restValue;
	}
	
	
	/**
	 * Converts the table value with toString, so integer resource ids come back as decimal text.
	 */
	public static String getFxResourceString(int fxEffectId , int typeIndex) {
		return getFxResourceValue(fxEffectId, typeIndex).toString();
	}
	
	public static String getFxResourceStringOrDefault(int fxEffectId , int typeIndex) {
		return getFxResourceValueOrDefault(fxEffectId, typeIndex).toString();
	}
	
	/**
	 * Works like getSubtitleFx, but loads with the snapped screen aspect and rescales a cached
	 * theme to the current aspect on each call; the ratio bands are those of getU3dFx.
	 */
	public static U3dTheme getSubtitleFxAspect(String subtitleU3dPath, int subtitleAnimateType) {
		U3dTheme theme = null;
		if(subtitleU3dPath!=null && subtitleU3dPath.length() > 0 && FileUtil.pathExists(subtitleU3dPath))
		{
			if(subtitleFxAspectCache==null)
				subtitleFxAspectCache = new HashMap<String, U3dTheme>();
			// snap the screen ratio to the nearest supported theme aspect
			float aspect = 1;
			float s =(float) screenWidth/ (float)screenHeight;
			if(s<9.0f/14.0f){
				 aspect = 9f/16f;
			}else if(s<9.0f/10.0f){
				 aspect = 3f/4f;
			}else if(s<=10.0f/9.0f){
				 aspect = 1f;
			}else if(s<=14.0f/9.0f){
				 aspect = 4f/3f;
			}else{
				 aspect = 16f/9f;
			}
			// A cached theme may have come from getSubtitleFx, which loaded it without an aspect;
			// it is still rescaled here.
			if(subtitleFxAspectCache.containsKey(subtitleU3dPath))
			{
				theme = subtitleFxAspectCache.get(subtitleU3dPath);
				if(theme!=null){
					if(theme.getAspect() !=aspect){
						Logger.error("xxw", "xxw getSubtitleFxAspectFromU3dPath() aspect: "+aspect+" | " + theme.getAspect());
						theme.setAspect(aspect);
					}
				}
			}
			else
			{
				if(subtitleFxAspectCache!=null)
				{
					subtitleFxAspectCache.put(subtitleU3dPath, null);
					theme = U3dTheme.loadWithAspect(subtitleU3dPath,aspect ,subtitleAnimateType);
					subtitleFxAspectCache.put(subtitleU3dPath, theme);
				}
			}
		}
		return theme;
	}
	
	/**
	 * Maps filter picker slots 1 to 31 to effect ids; slot 0 and any other value give -1.
	 * getFxResourceValue at type index 0 holds the reverse mapping.
	 */
	public static int mapFxTypeToId(int bigType){
		int index=-1;
		switch (bigType) {
		case 1:
			index=44;
			break;
		case 2:
			index=42;
			break;
		case 3:	
			index=33;
			break;
		case 4:
			index=24;
			break;
		case 5:
			index=17;
			break;
		case 6:
			index=41;
			break;
		case 7:
			index=8;
			break;
		case 8:
			index=40;
			break;
		case 9:
			index=6;
			break;
		case 10:
			index=36;
			break;
		case 11:
			index=31;
			break;
		case 12:
			index=23;
			break;
		case 13:
			index=34;
			break;
		case 14:
			index=35;
			break;
		case 15:
			index=10;
			break;
		case 16:
			index=32;
			break;
		case 17:
			index=38;
			break;
		case 18:
			index=14;
			break;
		case 19:
			index=30;
			break;
		case 20:
			index=25;
			break;
		case 21:
			index=39;
			break;
		case 22:
			index=37;
			break;
		case 23:
			index=43;
			break;
		case 24:
			index=9;
			break;
		case 25:
			index=45;
			break;
		case 26:
			index=11;
			break;
		case 27:
			index=28;
			break;
		case 28:
			index=16;
			break;
		case 29:
			index=15;
			break;
		case 30:
			index=26;
			break;
		case 31:
			index=7;
			break;
		default:
			break;
		}
		return index;
	}
	
	/**
	 * Returns a node type for an effect id. Ids 1 to 3, 6 to 11, 14 to 19 and 23, and the
	 * raw-resource ids 1001 to 1006, give 0. Ids not listed, including 0, 12, 13, 24 to 45, 49 and
	 * the 2001 to 2015 transitions, fall to the default of 1.
	 */
	public static int mapFxIdToType(int fxEffectId) {
		int type = 0;
		switch (fxEffectId) {
		case 46:
			type = 10;
			break;
		case 1:
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			type = 0;
			break;
		case 23:
			type = 0;
			break;
		case 14:
			type = 0;
			break;
		case 15:
			type = 0;
			break;
		case 16:
			type = 0;
			break;
		case 17:
			type = 0;
			break;
		case 18:
			type = 0;
			break;
		case 19:
			type = 0;
			break;
		case 21:
			type = 11;
			break;
		case 22:
			type = 9;
			break;
		case 20:
			type = 3;
			break;
		case 48:
			type = 5;
			break;
		case 47:
			type = 8;
			break;
		case 1001:
		case 1002:
		case 1003:
		case 1004:
		case 1005:
		case 1006:
			type = 0;
			break;
		case 4:
			type = 7;
			break;
		case 5:
			type = 4;
			break;
		case 2016:
			type = 6;
			break;
		default:
			type = 1;
			break;
		}
		return type;
	}
	
	/**
	 * Theme slots 1 to 3 map to 60012, 60025 and 60026; any other slot gives 0.
	 */
	public static int mapThemeIdToCode(int themeId){
		 int themeCode = 0;
		 switch (themeId) {
			case 1:
				themeCode = 60012;
				break;
			case 2:
				themeCode = 60025;
				break;
			case 3:
				themeCode = 60026;
				break;
			default:
				break;
			}
		 return themeCode;
	}
	
	/**
	 * Maps effect indexes 0 to 10 to effect ids, for example 4 to 8 and 8 to 5; any other index
	 * gives -1.
	 */
	public static int mapEffectIndex(int effectIndex){
		 int effectId = -1;
		switch (effectIndex) {
		case 0:
			effectId = 1;
			break;
		case 1:
			effectId = 2;
			break;
		case 2:
			effectId = 3;
			break;
		case 3:
			effectId = 4;
			break;

		case 4:
			effectId = 8;
			break;
		case 5:
			effectId = 7;
			break;
		case 6:
			effectId = 11;
			break;
		case 7:
			effectId = 10;
			break;
		case 8:
			effectId = 5;
			break;
		case 9:
			effectId = 6;
			break;
		case 10:
			effectId = 9;
			break;
		default:
			break;
		}
		 
		return effectId;
	}
	/**
	 * 映射转场效果类型对应的转场类型值
	 * @param mType：用于标识转场效果类型
	 */
	public static int mapTypeToFxId(int mType){
		 // Unlisted types return -1. Each listed type round-trips through mapFxIdToEffect, for
		 // example 19 to 2007 and back to 19.
		 int fxTypeId = -1;

			switch(mType){
				case 1:
					fxTypeId=2010;
					break;
				case 12:
					fxTypeId=2003;
					break;
				case 15:

					fxTypeId=2014;
					break;
				case 16:

					fxTypeId=2015;
					break;
				case 17:
					fxTypeId=2012;
					break;
				case 18:
					fxTypeId=2009;
					break;

				case 19:

					fxTypeId=2007;
					break;

				case 20:

					fxTypeId=2005;
					break;

				case 21:

					fxTypeId=2011;
					break;
			}
			return fxTypeId;
			}
	
	/**
	 * 通过效果Id映射到具体特效索引
	 * @param fxId：效果Id
	 */
	public static int mapFxIdToEffect(int fxId){
		// Reverses mapTypeToFxId for its nine ids; any other id gives 0 rather than -1.
		// createRandomFxOrder uses the 2007 entry, 19, as the transition type to skip.
		int mType = 0;
		switch(fxId){
		case 2003:
			mType=12;	
			break;
		case 2005:
			mType=20;	
			break;
		case 2007:
			mType=19;	
			break;
		case 2009:
			mType=18;	
			break;	
		case 2010:
			mType=1;	
			break;
		case 2011:
			mType=21;	
			break;	
		case 2012:
			mType=17;	
			break;
		case 2014:
			mType=15;	
			break;
		case 2015:
			mType=16;	
			break;	
		}
		return mType;
	}

	// The screens and the renderer reach several of the methods above under other names.

	public static BaseEffect getEffect(Context context, int fxEffectId) {
		return getFxFilterByType(context, fxEffectId);
	}

	/** Node type (drawing order class) of an effect id. */
	public static int getNodeType(int fxEffectId) {
		return mapFxIdToType(fxEffectId);
	}

	/** Effect id of filter picker slot index. */
	public static int getFilterId(int index) {
		return mapFxTypeToId(index);
	}

	/**
	 * Reads the effect table, whereas getFxStringValue below reads the theme table.
	 */
	public static Integer getFilterValue(int fxEffectId, int typeIndex) {
		return getFxIntValue(fxEffectId, typeIndex);
	}

	/**
	 * Uses the theme table, not the effect table, so an effect id's event names are not reached
	 * through this method.
	 */
	public static String getFxStringValue(int fxEffectId, int typeIndex) {
		return getFxResourceStringOrDefault(fxEffectId, typeIndex);
	}

	/** Theme id of theme slot index. */
	public static int getThemeId(int index) {
		// Passes the slot through mapThemeIdToCode, so only slots 1 to 3 give a non-zero code.
		return mapThemeIdToCode(index);
	}

	/** Transition id of transition type index. */
	public static int getTransId(int index) {
		return mapTypeToFxId(index);
	}

	public static List<SimpleInf> getFilterList(Context context) {
		return getFxInfoList(context);
	}

	/** A 3D transition (theme effect) from its folder. */
	public static U3dTheme loadU3dTheme(String u3dPath) {
		// Goes through the aspect-snapping cache, so the screen size should already be set.
		return getU3dFx(u3dPath);
	}

	/** A 3D effect from its folder, animated as animateType. */
	public static U3dTheme loadU3dFx(String u3dPath, int animateType) {
		// Goes through getSubtitleFx, so the theme is loaded without the screen aspect, and
		// animateType only counts on the path's first load.
		return getSubtitleFx(u3dPath, animateType);
	}

	/** Frees the cached 3D effects and themes. */
	public static void releaseThemes() {
		// Releases only the two 3D theme caches; effect instances from getFxFilterByType stay
		// cached.
		clearU3dFxCache();
		clearU3dAspectCache();
	}

	public static void init() {
		// init, initFxState, resetFx and clearVideoPath all perform the same full reset through
		// initFxManager.
		initFxManager();
	}

	public static void initFxState() {
		initFxManager();
	}

	public static void resetFx() {
		initFxManager();
	}

	public static void clearVideoPath() {
		initFxManager();
	}

	public static void release() {
		// Drops effect instances only; the 3D theme caches stay loaded.
		releaseFxEnvironment();
	}

	public static void setGlViewSize(int width, int height) {
		// All four size setters store the same shared size; none of them keeps the view, output or
		// export size apart.
		setScreenSize(width, height);
	}

	public static void setViewSize(int width, int height) {
		setScreenSize(width, height);
	}

	public static void setOutputSize(int width, int height) {
		setScreenSize(width, height);
	}

	public static void setExportSize(int width, int height) {
		setScreenSize(width, height);
	}
}
