/*
 * Keeps an in-memory list of visual presets backed by an INI file whose path comes from the
 * application preferences. The constructor opens the store and calls reload, which builds one
 * Preset for each section that FileUtil.hasExtension accepts as "preset". Add, create and remove
 * calls change only the in-memory list, and names are unique without regard to case. saveAll
 * writes the list back to the store.
 */
package py3d.visuals;

import app.curve.PerformerVisuals;
import app.license.IniFile;
import app.license.FileUtil;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

public class PresetList {
    /**
     * Holds the value of getVisualPresetListFile, which is passed to IniFile as the file to open.
     */
    private String directory;

    /**
     * Preset objects in insertion order, which toArray and toListModel keep.
     */
    private Vector presets = new Vector();

    private IniFile fileStore;

    public PresetList(py3d.app.Application context) {
        directory = context.getPreferences().getVisualPresetListFile();
        fileStore = new IniFile( directory );
        reload();
    }

    /**
     * Deletes every section ending in ".vis" or ".preset" so that saveAll can rebuild those
     * sections from the list alone.
     */
    private void purgeStaleFiles() {
        String[] sections = fileStore.sectionNames();
        int count = sections.length;
        for( int i = 0; i < count; i++) {
            String section = sections[ i ];
            if( section.endsWith( ".vis" ) ) {
                fileStore.removeSection( section );
            }
            if( section.endsWith( ".preset" ) ) {
                fileStore.removeSection( section );
            }
        }
    }

    /**
     * Linear scan that returns the first preset whose name matches without regard to case, so
     * "Walk" and "walk" count as the same name; a null name never matches.
     */
    private Preset findPreset(String name) {
        Iterator it = presets.iterator();
        while( it.hasNext() ) {
            Preset preset = ( Preset )it.next();
            if( preset.name.equalsIgnoreCase(name) ) {
                return preset;
            }
        }
        return null;
    }

    /**
     * Clears the list first, so calling it again replaces the presets rather than adding
     * duplicates.
     */
    public void reload() {
        presets.removeAllElements();
        String[] sections = fileStore.sectionNames();
        int count = sections.length;
        for( int i = 0; i < count; i++ ) {
            String section = sections[ i ];
            if( FileUtil.hasExtension(section, "preset") ) {
                Preset preset = new Preset( this, section );
                presets.addElement(preset);
            }
        }
    }

    /**
     * Because the purge runs before any preset saves, only what the listed presets write back
     * remains among ".vis" and ".preset" sections, and a preset removed with removeByName loses
     * its section. tryRefresh runs once, after all writes.
     */
    public void saveAll() {
        purgeStaleFiles();
        Iterator it = presets.iterator();
        while( it.hasNext() ) {
            Preset preset = ( Preset ) it.next();
            preset.save();
        }
        fileStore.tryRefresh();
    }

    public Preset[] toArray() {
        Preset[] presetArray = new Preset[ presets.size() ];
        int i = 0;
        Iterator it = presets.iterator();
        while( it.hasNext() ) {
            Preset preset = ( Preset )it.next();
            presetArray[i++] = preset;
        }
        return presetArray;
    }

    /**
     * Returns false when no preset matches the name in any case.
     */
    public boolean removeByName(String name) {
        Preset preset = findPreset( name );
        if( preset == null ) {
            return false;
        }
        return presets.remove( preset );
    }

    /**
     * Rejects null and any preset whose name is already taken. The project back-reference is set
     * before the preset is added, so it points to this list.
     */
    public boolean addPreset(Preset visualsPreset) {
        if( visualsPreset == null ) {
            return false;
        }
        if( findPreset( visualsPreset.name ) != null ) {
            return false;
        }
        visualsPreset.project = this;
        presets.add(visualsPreset);
        return true;
    }

    /**
     * Only the name is checked here; visualsData is handed to the Preset constructor as given.
     */
    public boolean createPreset(String name, PerformerVisuals visualsData) {
        if( findPreset(name) != null ) {
            return false;
        }
        Preset newPreset = newPreset( name, visualsData );
        presets.add(newPreset);
        return true;
    }

    public boolean createPresetWithValues(String name, Vector identityValues) {
        if( findPreset(name) != null ) {
            return false;
        }
        Preset newPresetWithValues = newPresetWithValues( name, identityValues );
        presets.add( newPresetWithValues );
        return true;
    }

    public boolean isEmpty() {
        return presets.isEmpty();
    }

    public IniFile getFileStore() {
        return fileStore;
    }

    public Preset newPreset(String name, PerformerVisuals visualsData) {
        return new Preset( this, name, visualsData );
    }

    public Preset newPresetWithValues(String name, Vector identityValues) {
        return new Preset( this, name, identityValues );
    }

    /**
     * Builds a new model on each call, so later changes to the list do not show up in an earlier
     * model.
     */
    public DefaultListModel toListModel() {
        DefaultListModel model = new DefaultListModel();
        Iterator it = presets.iterator();
        while( it.hasNext() ) {
            Preset preset = ( Preset ) it.next();
            model.addElement( preset );
        }
        return model;
    }
}
