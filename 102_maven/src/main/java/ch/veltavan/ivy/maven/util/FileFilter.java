package ch.veltavan.ivy.maven.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Utilitaire permettant de creer un filtre pour choisir les fichiers d'un
 * Répertoire. Cette classe Filtre peut etre instancie soit directement pour un
 * fichier en particulier, soit indirectement pour les objets File de type
 * répertoire.
 * 
 * @see File
 */
public class FileFilter implements FilenameFilter {
	/** Type de choix possible pour une chaine de caractère. */
	public final static int BEGINS = 1;
	public final static int CONTAINS = 2;
	public final static int FINISHES = 3;
	public final static int EXACT_MATCHES = 4;

	/**
	 * Stockage de la réponse attendu. Faut il retourner vrai si la comparaison
	 * réussie, ou au contraire faux si la comparaison réussie.
	 */
	boolean exclude = false;
	/** Methode de comparaison */
	int filterType = CONTAINS;

	/** Nom du fichier recherche */
	String filtername;

	/**
	 * Constructeur simple pour declarer le nom a chercher.
	 * 
	 * @param _name : <code>String</code> nom du fichier a chercher.
	 * @param _exclude : <code>boolean</code> orientation de la réponse
	 *        attendu.
	 * @param _type : <code>int</code> methode de comparaison.
	 */
	public FileFilter(String _name, boolean _exclude, int _type) {
		filtername = _name == null ? "" : _name;
		exclude = _exclude;
		// Types outside 1 to 4 are ignored and the previous value is kept, CONTAINS by default, so
		// filterType is always one of the four constants.
		if (_type > 0 && _type < 5) {
			this.filterType = _type;
		}
	}

	/** Change la manière de réaliser la comparaison. */
	public void setFilterType(int _type) {
		if (_type > 0 && _type < 5) {
			this.filterType = _type;
		}
	}

	public int getFilterType() {
		return filterType;
	}

	/**
	 * Methode permettant de verifier si un fichier fait parti ou non de la methode
	 * de filtre.
	 * 
	 * @param dir : Répertoire ou se trouve le fichier candidat.
	 * @param name : Nom du fichier a tester.
	 * @return Confirmation ou non de la comparaison du nom.
	 */
	public boolean accept(File dir, String name) {
		// Only the name is tested; dir is not used.
		boolean accepted;
		// Exclude mode returns the negation of the same test, so a name is accepted only when it
		// does not match.
		if (exclude) {
			switch (filterType) {
			case BEGINS:
				accepted = !name.startsWith(filtername);
				break;
			case CONTAINS:
				accepted = !name.contains(filtername);
				break;
			case FINISHES:
				accepted = !name.endsWith(filtername);
				break;
			case EXACT_MATCHES:
				accepted = !name.equals(filtername);
				break;
			default:
				// Not reached, since the constructor and setFilterType keep filterType within 1 to
				// 4.
				accepted = false;
				break;
			}
		} else {
			switch (filterType) {
			case BEGINS:
				accepted = name.startsWith(filtername);
				break;
			case CONTAINS:
				accepted = name.contains(filtername);
				break;
			case FINISHES:
				accepted = name.endsWith(filtername);
				break;
			case EXACT_MATCHES:
				accepted = name.equals(filtername);
				break;
			default:
				accepted = true;
				break;
			}
		}

		return accepted;
	}

}
