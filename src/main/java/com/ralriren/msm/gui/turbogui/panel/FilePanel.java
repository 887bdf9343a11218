package com.ralriren.msm.gui.turbogui.panel;

import com.jme.math.Vector2f;
import com.jme.system.DisplaySystem;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.listeners.IListSelectionChangedListener;
import com.ralriren.msm.gui.turbogui.listeners.ITextChangedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.textfield.TextField;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

/**
 * A bordered panel for choosing a file to load or save.
 *
 */
public class FilePanel extends BorderPanel {

	/**
	 * The directory where file listing is done.
	 */
	private File directory;

	/**
	 * The scrollable file list.
	 */
	private ScrollableLabelList<FilePanelFile> fileList;

	private MenuButton loadButton;

	private MenuButton saveButton;

	private MenuButton cancelButton;

	/**
	 * Where the loadButton is positioned. By default this is the same as the
	 * save button's position.
	 */
	private Vector2f loadButtonPosition = new Vector2f( 0.75f, 0.5f );

	private Vector2f saveButtonPosition = new Vector2f( 0.75f, 0.5f );

	private Vector2f cancelButtonPosition = new Vector2f( 0.75f, 0.3f );

	/**
	 * The filename text field
	 */
	private TextField filenameTextField;

	/**
	 * Where the filename text field is positioned.
	 */
	private Vector2f textFieldPosition = new Vector2f( 0.75f, 0.73f );

	/**
	 * If we are in load mode or not.
	 */
	private boolean load = true;

	/**
	 * If we are in save mode or not.
	 */
	private boolean save = false;

	/**
	 * The filename filter
	 */
	private FilenameFilter filter = null;

	/**
	 * The suffix to be used with filenames. Any file ending with the suffix is
	 * listed in the file panel.
	 */
	private String suffix = null;

	private IButtonClickedListener cancelListener = null;

	private IButtonClickedListener loadListener = null;

	private IButtonClickedListener saveListener = null;

	/**
	 * Characters besides letters and digits that are allowed in file names.
	 */
	private String validFileNameChars = " _-.!()[]{}$";

	/**
	 * These filenames (including suffix, if any) are NOT allowed be saved via
	 * this panel.
	 */
	private ArrayList<String> forbiddenFilenames;

	/**
	 * The name of the font file to use with the file panel labels.
	 */
	private String fontFile = "normal_small_black";

	/**
	 * The character spacing of the font used with file names.
	 */
	private float charSpacing = 1.0f;

	/**
	 * A label that is used to inform the user about erroneous filename
	 * selection, etc.
	 */
	private Label fileTipLabel;

	/**
	 * Creates a new FilePanel with the given width and height.
	 *
	 * @param name
	 * @param width
	 * @param height
	 * @param guiHandler
	 *            the gui handler in use.
	 * @param cornerTex
	 *            the texture to use for corners.
	 * @param edgeTex
	 *            the texture to use for edges.
	 * @param middleTex
	 *            the texture to use for the middle part.
	 * @param borderZ
	 *            the z coordinate of the border.
	 */
	public FilePanel(String name, float width, float height, GuiHandler guiHandler, String cornerTex, String edgeTex,
			String middleTex, float borderZ) {
		super( name, width, height, guiHandler, cornerTex, edgeTex, middleTex, borderZ );

		final VariableRowLayout layout = new VariableRowLayout();
		setLayout( layout );
		// The rows take height in the ratio 1 : 14.6 : 1.9, giving an empty top, the list and
		// buttons, and the tip label.
		layout.setRows( 1.0f, 14.6f, 1.9f );
		layout.setPadding( 0, 0.03f );

		// first row is nothing.
		layout.add( null );

		// second row
		final RowLayout secondRow = new RowLayout();
		secondRow.setPadding( 0.07f, 0.05f );
		layout.add( secondRow );

		this.forbiddenFilenames = new ArrayList<>();

		// Font size and line spacing scale with display height. For example, a 1024-pixel-high
		// display gives 0.2 and 23.04.
		this.fileList = new ScrollableLabelList<>( name + ":FileList", width * 0.4f, height * 0.55f, guiHandler,
				this.fontFile, cornerTex, edgeTex, middleTex,
				0.2f*(DisplaySystem.getDisplaySystem().getHeight()/1024.0f),
				0.0225f*DisplaySystem.getDisplaySystem().getHeight() );
		addWidget( this.fileList, new Vector2f(0.25f, 0.5f), true, true );

		// a base layout so the list isn't stretched
		final BaseLayout fileListLayout = new BaseLayout();
		fileListLayout.setPadding( 0.12f, 0.17f );
		fileListLayout.add( this.fileList );
		secondRow.add( fileListLayout );

		// part of second row - the button column.
		final VariableRowLayout buttonColumnLayout = new VariableRowLayout();
		secondRow.add( buttonColumnLayout );
		buttonColumnLayout.setRows( 1.0f, 2.0f, 2.0f, 1.0f );
		buttonColumnLayout.setPadding( 0.05f, 0.05f );

		// first button row
		buttonColumnLayout.add( null );

		// second button row
		this.filenameTextField = new TextField( "FilenameTextField", "", width * 0.3f, width * 0.2f * 0.25f, 20,
				"menufont", "menufontover" );
		this.filenameTextField.setValidChars( "abcdefghijklmnopqrstuvwxyz\u00c3\u00a5\u00c3\u00a4\u00c3\u00b6ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c3\u2026\u00c3\u201e\u00c3\u20130123456789 _-.!()[]{}$" );
		buttonColumnLayout.add( this.filenameTextField );

		// third button row
		final RowLayout thirdButtonLayout = new RowLayout();
		buttonColumnLayout.add( thirdButtonLayout );
		thirdButtonLayout.setPadding( 0.1f, 0.0f );

		// loadButton and saveButton on the same space, so a layout is in place.
		final BaseLayout buttonPanel = new BaseLayout();
		this.loadButton = new MenuButton( "loadButton", "Load", width * 0.2f, width * 0.2f * 0.3f );
		this.saveButton = new MenuButton( "saveButton", "Save", width * 0.2f, width * 0.2f * 0.3f );
		this.cancelButton = new MenuButton( "cancelButton", "Cancel", width * 0.2f, width * 0.2f * 0.3f );
		buttonPanel.add( this.loadButton );
		buttonPanel.add( this.saveButton );
		thirdButtonLayout.add( this.cancelButton );
		thirdButtonLayout.add( buttonPanel );

		// the panel starts in loading mode, so the save button is not added yet.
		addWidget( loadButton, this.loadButtonPosition, true, true );
		addWidget( cancelButton, this.cancelButtonPosition, true, true );

		// neither one of them should be enabled when starting.
		this.loadButton.setEnabled( false );
		this.saveButton.setEnabled( false );

		// add the tooltip label
		this.fileTipLabel = new Label( getName() + ":ToolTipLabel", "", getWidth() * 0.9f, getHeight() * 0.05f,
				"normal_small_black", null );
		this.fileTipLabel.setHorisontalAlignment( HorisontalAlignment.CENTERED );
		addWidget( this.fileTipLabel, new Vector2f( 0.5f, 0.07f ), true, true );
		layout.add( this.fileTipLabel );

		this.fileList.setSelectionChangedListener( new IListSelectionChangedListener<FilePanelFile>() {
			public void onSelectionChanged(ScrollableLabelList<FilePanelFile> list, FilePanelFile newSelection) {
				if ( newSelection != null ) {
					FilePanel.this.loadButton.setEnabled( true );
					// Shows the name with the suffix removed, which is how getSelectedFile expects
					// it in save mode.
					FilePanel.this.filenameTextField.setText( newSelection.toString() );

				} else {
					FilePanel.this.loadButton.setEnabled( false );
				}
			}
		} );

		this.filenameTextField.setTextChangedListener( new ITextChangedListener() {
			public void onTextChanged(TextField textField, String text) {
				if ( isValidFileName(FilePanel.this.directory, text) ) {
					FilePanel.this.saveButton.setEnabled( true );

				} else {
					FilePanel.this.saveButton.setEnabled( false );
				}
			}
		} );

		// Pressing Enter in the text field is passed on to the save button.
		this.filenameTextField.setEnterPassedOnToWidget( this.saveButton );

		doLayout();
	}

	/**
	 * Checks if the given file name is valid: it must not be empty, may only
	 * contain letters, digits and the valid file name characters, and must not
	 * be one of the forbidden filenames.
	 *
	 * @param directory
	 * @param filename
	 * @return
	 */
	private boolean isValidFileName(File directory, String filename) {
		// Rejects empty names. filename must not be null.
		if (filename.length() <= 0) {
			return false;
		}

		final char[] chars = filename.toCharArray();
		char c;
		// Only ASCII letters and digits plus validFileNameChars pass. For example, "map 1" is
		// accepted, while "a/b" is rejected because '/' is not listed.
		for (int a = 0; a < chars.length; a++) {
			c = chars[a];
			if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c
					> '9') && this.validFileNameChars.indexOf(c) < 0) {
				return false;
			}
		}

		String a;
		for (int i = 0; i < this.forbiddenFilenames.size(); i++) {
			a = this.forbiddenFilenames.get( i );

			if ( a != null ) {
				// A name is forbidden with or without the suffix. With "default" and ".map", both
				// "default" and "default.map" are rejected.
				if ( a.equals( filename ) || (a + this.suffix).equals( filename ) ) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Refreshes the file list, if some files are missing or newly added.
	 */
	public void refresh() {
		doLayout();
		this.fileList.clear();

		// With no directory, the list stays empty.
		if ( this.directory == null ) {
			return;
		}

		// A null filter lists every entry, and wrapFileArray then drops anything that is not a
		// regular file.
		final FilePanelFile[] files = wrapFileArray( this.directory.listFiles( this.filter ) );

		for ( int i = 0; i < files.length; i++ ) {
			// if we are saving, then don't add forbidden files.
			if ( !this.save || !this.forbiddenFilenames.contains( files[i].toString() ) ) {
				this.fileList.addItem( files[i] );
			}
		}

		this.fileList.positionLabels();
		// Re-applies the panel's order so the newly added labels draw with it.
		this.fileList.setOrder( getOrder(), true );
	}

	/**
	 * @return the directory
	 */
	public File getDirectory() {
		return this.directory;
	}

	/**
	 * The panel will now be used to load files.
	 */
	public void setInLoadingMode() {
		// The flags still hold the old mode here. They stop a widget being added twice or removed
		// when it is absent, so they must be updated only afterwards.
		if ( !this.load ) {
			addWidget( this.loadButton, this.loadButtonPosition, true, true );
		}

		if ( this.save ) {
			removeWidget( this.saveButton );
			removeWidget( this.filenameTextField );
		}

		// A double-click in the list clicks the load button. Saving mode turns this off.
		this.fileList.setSimulateClickWidgetOnDoubleClick( this.loadButton );
		getGuiHandler().focusWidget( this.fileList );
		this.save = false;
		this.load = true;
		refresh();
	}

	/**
	 * The panel will now be used to save files.
	 */
	public void setInSavingMode() {
		if (!this.save) {
			addWidget( this.saveButton, this.saveButtonPosition, true, true );
			addWidget( this.filenameTextField, this.textFieldPosition, true, true );
		}

		if ( this.load ) {
			removeWidget( this.loadButton );
		}

		this.fileList.setSimulateClickWidgetOnDoubleClick( null );
		getGuiHandler().focusWidget( this.filenameTextField );
		this.load = false;
		this.save = true;
		refresh();
	}

	/**
	 * Returns the file that will be used for loading or saving.
	 *
	 * @return the file that was selected for use.
	 */
	public File getSelectedFile() {
		// Returns null in load mode with no selection, and also when neither mode is set.
		File returning = null;

		// if we are in loading mode, then, of course, we choose the selected file.
		if ( this.load ) {
			final FilePanelFile file = this.fileList.getSelected();

			if ( file != null ) {
				returning = file.file;
			}
		} else if ( this.save ) { // we are in saving mode.
			String filename = this.filenameTextField.getText();

			// add the suffix, if any
			if (this.suffix != null && !filename.endsWith(this.suffix)) {
				filename += this.suffix;
			}

			// With no directory set, the name resolves like new File(filename).
			returning = new File( this.directory, filename );
		}

		return returning;
	}

	/**
	 * Sets the directory to use with the file panel.
	 *
	 * @param directory the directory to set
	 */
	public void setDirectory(File directory) {
		// A path that is not a directory clears the directory instead of keeping the old one.
		if ( directory.isDirectory() ) {
			this.directory = directory;

		} else {
			this.directory = null;
		}

		refresh();
	}

	/**
	 * Sets the directory to use with the file panel, from a URL.
	 *
	 * @param directory the directory to set
	 */
	public void setDirectory(URL directory) {
		try {
			// A URL that is not a file: URL makes new File throw an IllegalArgumentException,
			// which is not caught. A URISyntaxException keeps the previous directory.
			File file = new File( directory.toURI() );
			if ( file.isDirectory() ) {
				this.directory = file;
	
			} else {
				this.directory = null;
			}

		} catch ( URISyntaxException e ) {

		}

		refresh();
	}

	/**
	 * A file panel file that is applicable to the file panel.
	 *
	 */
	private class FilePanelFile {

		/**
		 * The underlying file.
		 */
		File file;

		/**
		 * Creates a new FilePanelFile from an URI.
		 *
		 * @param uri
		 */
		public FilePanelFile(URI uri) {
			this.file = new File( uri );
		}

		/**
		 * Creates a new FilePanelFile from a file.
		 *
		 * @param file
		 */
		public FilePanelFile(File file) {
			this.file = file;
		}

		@Override
		public String toString() {
			String rv = this.file.getName();
			if (FilePanel.this.suffix != null && rv != null) {
				// Cuts at the last occurrence of the suffix, so "map1.map" gives "map1". A name
				// without the suffix throws here, so every listed name must contain it, as the
				// filter from setSuffix ensures.
				rv = rv.substring( 0, rv.lastIndexOf(FilePanel.this.suffix) );
			}
			return rv;
		}
	}

	/**
	 * Wraps the file array to file panel file array.
	 *
	 * @param array
	 * @return
	 */
	public FilePanelFile[] wrapFileArray(File[] array) {
		ArrayList<FilePanelFile> a = new ArrayList<>();

		for (int i = 0; i < array.length; i++) {
			if (array[i].isFile()) {
				a.add( new FilePanelFile( array[i] ) );
			}
		}

		return a.toArray( new FilePanelFile[0] );
	}

	/**
	 * @return the filter
	 */
	public FilenameFilter getFilter() {
		return this.filter;
	}

	/**
	 * @param filter the filter to set
	 */
	public void setFilter(FilenameFilter filter) {
		this.filter = filter;
		refresh();
	}

	/**
	 * @return the fileList
	 */
	public ScrollableLabelList<FilePanelFile> getFileList() {
		return this.fileList;
	}

	/**
	 * @param cancelListener the cancelListener to set
	 */
	public void setCancelListener(final IButtonClickedListener cancelListener) {
		this.cancelListener = cancelListener;
		// Adds rather than replaces, so calling this again leaves the earlier listener registered.
		// The same holds for the load and save setters.
		this.cancelButton.addListener( cancelListener );
	}

	/**
	 * @param loadListener the loadListener to set
	 */
	public void setLoadListener(final IButtonClickedListener loadListener) {
		this.loadListener = loadListener;
		this.loadButton.addListener( loadListener );
	}

	/**
	 * @param saveListener the saveListener to set
	 */
	public void setSaveListener(final IButtonClickedListener saveListener) {
		this.saveListener = saveListener;
		this.saveButton.addListener( saveListener );
	}

	/**
	 * @return the suffix
	 */
	public String getSuffix() {
		return this.suffix;
	}

	/**
	 * @param suffix the suffix to set
	 */
	public void setSuffix(String suffix) {
		// The suffix must be non-empty, or charAt(0) throws. The new filter takes effect only on
		// the next refresh.
		this.suffix = suffix;

		if ( suffix != null ) {
			// we must start with the dot
			if (this.suffix.charAt( 0 ) != '.') {
				// "map" becomes ".map".
				this.suffix = "." + this.suffix;
			}

			final String finalSuffix = this.suffix;
			this.filter = new FilenameFilter() {
				public boolean accept(final File dir, final String filename) {
					return filename.endsWith( finalSuffix );
				}
			};

		} else {
			this.filter = null;
		}
	}

	/**
	 * @return the cancelButton
	 */
	public MenuButton getCancelButton() {
		return this.cancelButton;
	}

	/**
	 * @return the loadButton
	 */
	public MenuButton getLoadButton() {
		return this.loadButton;
	}

	/**
	 * @return the saveButton
	 */
	public MenuButton getSaveButton() {
		return this.saveButton;
	}

	/**
	 * @return the filenameTextField
	 */
	public TextField getFilenameTextField() {
		return this.filenameTextField;
	}

	/**
	 * Adds a forbidden filename to be checked. Such a name is not accepted as
	 * a filename to save, and it is not listed in the file list when saving.
	 *
	 * @param filename
	 */
	public boolean addForbiddenFilename(String filename) {
		// The file list is not refreshed here. It changes on the next refresh.
		return this.forbiddenFilenames.add( filename );
	}

	/**
	 * Clears all previously added forbidden filenames, meaning that none are
	 * denied anymore.
	 */
	public void clearForbiddenFilenames() {
		this.forbiddenFilenames.clear();
	}

	/**
	 * Removes a forbidden filename. It can then be listed in the fileList again.
	 *
	 * @param filename
	 */
	public boolean removeForbiddenFilename(String filename) {
		return this.forbiddenFilenames.remove( filename );
	}

	/**
	 * @return the fileTipLabel
	 */
	public Label getFileTipLabel() {
		return this.fileTipLabel;
	}
}
